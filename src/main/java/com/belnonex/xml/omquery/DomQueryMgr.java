/*
 * Lets callers run XPath queries on a W3C DOM document using xt's object model. The constructor
 * wraps the document in an xt RootNode. Each query first maps its DOM start node to an xt node
 * with getXtOmNode, then evaluates it with the inherited get*WithXPath methods. Node-set results
 * are mapped back to DOM nodes through DomNodeEnumeration. Each query type comes in three
 * overloads: one takes a package XPathContext and passes on its node, namespace map, position,
 * size and the context itself; one takes just a node; one takes a node and a namespace map.
 */
package com.belnonex.xml.omquery;

import com.jclark.xsl.dom.NodeBase;
import com.jclark.xsl.dom.RootNode;
import com.jclark.xsl.om.NamespacePrefixMap;
import com.jclark.xsl.om.NodeIterator;
import com.jclark.xsl.om.XSLException;

import java.util.Enumeration;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class DomQueryMgr extends OmQueryMgrBase {
	final RootNode rootNode;

	public DomQueryMgr(Document document) {
		JAXP_ProcessorImpl xmlProcessor = new JAXP_ProcessorImpl();
		// Uses the inherited name table, so names in this root and in the created contexts come
		// from the same table.
		rootNode = new RootNode(document, xmlProcessor, new MyLoadContext(), nametbl, null, 0);
	}

	public XPathContext createXPathContext() {
		// Here XPathContext is this package's own class, not the top-level one of the same name.
		return new XPathContext(this);
	}

	public XPathContext createXPathContext(Node domNode, NamespacePrefixMap map) {
		return new XPathContext(this, domNode, map);
	}

	public XPathContext createXPathContext(Node domNode, NamespacePrefixMap map, int position, int size) {
		return new XPathContext(this, domNode, map, position, size);
	}

	public boolean getBooleanByXPath(String xpath, XPathContext context) throws XSLException {
	    // The context's position and size reach the evaluator, so position() and last() reflect
	    // where the caller is in its iteration.
	    return getBooleanWithXPath(getXtOmNode(context.getDomNode()), xpath, context.getNamespacePrefixMap(), context.getPosition(), context.getSize(), context);
	}

	public boolean getBooleanByXPath(Node node, String xpath) throws XSLException {
		return getBooleanWithXPath(getXtOmNode(node), xpath);
	}

	public boolean getBooleanByXPath(Node node, String xpath, NamespacePrefixMap namespacemap) throws XSLException {
		return getBooleanWithXPath(getXtOmNode(node), xpath, namespacemap);
	}

	public NamespacePrefixMap getEmptyNamespacePrefixMap() {
		return nametbl.getEmptyNamespacePrefixMap();
	}

	public Enumeration getNodesByXPath(String xpath, XPathContext context) throws XSLException {
	    return new DomNodeEnumeration(getNodesWithXPath(getXtOmNode(context.getDomNode()), xpath, context.getNamespacePrefixMap(), context.getPosition(), context.getSize(), context));
	}

	public Enumeration getNodesByXPath(Node node, String xpath) throws XSLException {
	    return new DomNodeEnumeration(getNodesWithXPath(getXtOmNode(node), xpath));
	}

	public Enumeration getNodesByXPath(Node node, String xpath, NamespacePrefixMap namespacemap) throws XSLException {
		return new DomNodeEnumeration(getNodesWithXPath(getXtOmNode(node), xpath, namespacemap));
	}

	public double getNumberByXPath(String xpath, XPathContext context) throws XSLException {
		return getNumberWithXPath(getXtOmNode(context.getDomNode()), xpath, context.getNamespacePrefixMap(), context.getPosition(), context.getSize(), context);
	}

	public double getNumberByXPath(Node node, String xpath) throws XSLException {
		return getNumberWithXPath(getXtOmNode(node), xpath);
	}

	public double getNumberByXPath(Node node, String xpath,NamespacePrefixMap namespacemap) throws XSLException {
		return getNumberWithXPath(getXtOmNode(node), xpath, namespacemap);
	}

	public String getStringByXPath(String xpath, XPathContext context) throws XSLException {
		return getStringWithXPath(getXtOmNode(context.getDomNode()), xpath, context.getNamespacePrefixMap(), context.getPosition(), context.getSize(), context);
	}

	public String getStringByXPath(Node node, String xpath) throws XSLException {
		return getStringWithXPath(getXtOmNode(node), xpath);
	}

	public String getStringByXPath(Node node, String xpath, NamespacePrefixMap namespacemap) throws XSLException {
		return getStringWithXPath(getXtOmNode(node), xpath, namespacemap);
	}

	/**
	 * Maps element, attribute, text, processing instruction, comment and document nodes. Any other
	 * type, such as CDATA or a document fragment, yields null.
	 */
	com.jclark.xsl.om.Node getXtOmNode(Node node) {
		com.jclark.xsl.om.Node res;

		// A null node throws here, since getNodeType is called before any check.
		switch (node.getNodeType()) {
		case Node.ELEMENT_NODE:
			res = rootNode.createElement(node);
			break;
		case Node.ATTRIBUTE_NODE:
			res = rootNode.createAttribute(node);
			break;
		case Node.COMMENT_NODE:
			res = rootNode.createComment(node);
			break;
		case Node.PROCESSING_INSTRUCTION_NODE:
			res = rootNode.createPI(node);
			break;
		case Node.TEXT_NODE:
			res = rootNode.createText(node);
			break;
		case Node.DOCUMENT_NODE:
			// The document node maps to the shared root rather than to a new wrapper.
			res = rootNode;
			break;
		default:
			res = null;
			break;
		}

		return res;
	}
	/**
	 * Reads one node ahead: the constructor fetches the first result and each nextElement call
	 * returns the buffered node and fetches the next. hasMoreElements only tests whether the
	 * buffer is non-null.
	 */
	private class DomNodeEnumeration implements Enumeration {
		final NodeIterator iter;
		Node next_domnode;

		DomNodeEnumeration(NodeIterator iter) {
			this.iter = iter;
			com.jclark.xsl.om.Node nextnode;
			try {
				nextnode = iter.next();
			}
			catch(XSLException xsl_exception) {
				// An evaluation error on the first fetch gives an empty enumeration instead of an
				// exception.
				nextnode = null;
			}

			if (nextnode == null)
				next_domnode = null;
			else
				next_domnode = ((NodeBase)nextnode).domNode;
		}

		public boolean hasMoreElements() {
			return next_domnode != null;
		}

		/**
		 * Once the results are used up this returns null rather than throwing
		 * NoSuchElementException. An error while fetching ahead silently ends the enumeration.
		 */
		public Object nextElement() {
			Node node = next_domnode;
			try {
				com.jclark.xsl.om.Node nextnode = iter.next();
				if (nextnode == null)
					next_domnode = null;
				else
					next_domnode = ((NodeBase) nextnode).domNode;
			}
			catch(com.jclark.xsl.om.XSLException xsl_exception) {
				next_domnode = null;
			}
			return node;
		}
	}
}
