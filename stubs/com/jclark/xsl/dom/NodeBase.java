// Stands in for the XT class com.jclark.xsl.dom.NodeBase: an om node that wraps a DOM node.
package com.jclark.xsl.dom;

import com.jclark.xsl.om.Node;

public class NodeBase implements Node {
	public final org.w3c.dom.Node domNode;

	public NodeBase(org.w3c.dom.Node domNode) {
		this.domNode = domNode;
		}
	}
