package com.belnonex.xml.omquery;

import com.jclark.xsl.om.NamespacePrefixMap;

import java.util.Vector;

import org.jaxen.SimpleVariableContext;
import org.w3c.dom.Node;

/**
 * The context of an evaluation by DomQueryMgr: a DOM node, a namespace prefix map, a position, a
 * size and the variables that $name gives in an expression.
 */
public class XPathContext {
	private Node domNode;
	private final NamespacePrefixMap map;
	private int position, size;
	final SimpleVariableContext variables = new SimpleVariableContext();

	public XPathContext(DomQueryMgr mgr) {
		this(mgr, null, mgr.getEmptyNamespacePrefixMap());
	}

	public XPathContext(DomQueryMgr mgr, Node domNode, NamespacePrefixMap map) {
		this(mgr, domNode, map, 1, 1);
	}

	public XPathContext(DomQueryMgr mgr, Node domNode, NamespacePrefixMap map, int position, int size) {
		this.domNode = domNode;
		this.map = map;
		this.position = position;
		this.size = size;
	}

	public Node getDomNode() {
		return domNode;
	}

	public void setDomNode(Node domNode) {
		this.domNode = domNode;
	}

	public NamespacePrefixMap getNamespacePrefixMap() {
		return map;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void addNumberVariable(String name, Double value) {
		variables.setVariableValue(name, value);
	}

	public void addStringVariable(String name, String value) {
		variables.setVariableValue(name, value);
	}

	public void addBooleanVariable(String name, boolean value) {
		variables.setVariableValue(name, Boolean.valueOf(value));
	}

	/**
	 * The node becomes a node-set that holds it alone.
	 */
	public void addSingleNodeVariable(String name, Node node) {
		addNodeArrayVariable(name, new Node[] {node}, 0, 1);
	}

	/**
	 * The node-set holds the length nodes from index start of the array.
	 */
	public void addNodeArrayVariable(String name, Node[] nodes, int start, int length) {
		Vector nodeset = new Vector();
		for (int j = start; j < start + length; j++)
			nodeset.addElement(nodes[j]);
		variables.setVariableValue(name, nodeset);
	}
}
