// Stands in for the XT class com.jclark.xsl.dom.RootNode: the om node of a DOM document, which
// wraps the document's other DOM nodes as om nodes.
package com.jclark.xsl.dom;

import com.jclark.xsl.om.LoadContext;
import com.jclark.xsl.om.NameTable;
import com.jclark.xsl.om.Node;

import org.w3c.dom.Document;

public class RootNode extends NodeBase {
	public RootNode(Document document, XMLProcessorImpl processor, LoadContext loadContext, NameTable nameTable, String systemId, int documentIndex) {
		super(document);
		}

	public Node createElement(org.w3c.dom.Node element) {
		return new NodeBase(element);
		}

	public Node createAttribute(org.w3c.dom.Node attribute) {
		return new NodeBase(attribute);
		}

	public Node createComment(org.w3c.dom.Node comment) {
		return new NodeBase(comment);
		}

	public Node createPI(org.w3c.dom.Node pi) {
		return new NodeBase(pi);
		}

	public Node createText(org.w3c.dom.Node text) {
		return new NodeBase(text);
		}
	}
