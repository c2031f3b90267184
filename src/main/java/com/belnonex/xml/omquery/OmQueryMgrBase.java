/*
 * Every public getter funnels into the private evaluate, which puts the DOM node behind the given
 * om node into a fresh Jaxen context as its only node, runs the expression and returns Jaxen's raw
 * result. The boolean, number and string forms convert that result with Jaxen's XPath conversion
 * functions through the shared DOM navigator. The node forms wrap it in ListNodeIterator, which
 * turns each DOM node back into a new NodeBase. The node passed in must be a NodeBase, and the
 * forms with an XPathContext need a non-null one, since they read its variables.
 */
package com.belnonex.xml.omquery;

import com.jclark.xsl.dom.NodeBase;
import com.jclark.xsl.om.NameTable;
import com.jclark.xsl.om.NamespacePrefixMap;
import com.jclark.xsl.om.Node;
import com.jclark.xsl.om.NodeIterator;
import com.jclark.xsl.om.XSLException;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jaxen.Context;
import org.jaxen.ContextSupport;
import org.jaxen.JaxenException;
import org.jaxen.NamespaceContext;
import org.jaxen.Navigator;
import org.jaxen.VariableContext;
import org.jaxen.XPathFunctionContext;
import org.jaxen.dom.DOMXPath;
import org.jaxen.dom.DocumentNavigator;
import org.jaxen.function.BooleanFunction;
import org.jaxen.function.NumberFunction;
import org.jaxen.function.StringFunction;

/**
 * Evaluates XPath 1.0 over om nodes that wrap DOM nodes. The forms without a position and size
 * use 1 and 1; those without a namespace map use the empty one; only the forms with an
 * XPathContext see its variables.
 */
public abstract class OmQueryMgrBase {
	protected final NameTable nametbl = new NameTable();
	/**
	 * One DOM navigator serves all instances; it backs each context and the conversions, so an
	 * empty node-set becomes false, NaN or the empty string.
	 */
	private static final Navigator navigator = DocumentNavigator.getInstance();

	public boolean getBooleanWithXPath(Node node, String xpath) throws XSLException {
		return getBooleanWithXPath(node, xpath, nametbl.getEmptyNamespacePrefixMap());
	}

	public boolean getBooleanWithXPath(Node node, String xpath, NamespacePrefixMap map) throws XSLException {
		return BooleanFunction.evaluate(evaluate(node, xpath, map, 1, 1, null), navigator).booleanValue();
	}

	public boolean getBooleanWithXPath(Node node, String xpath, NamespacePrefixMap map, int position, int size, XPathContext context) throws XSLException {
		// Only the variables of context are read; position and size come from the arguments, not
		// from the context's own getters.
		return BooleanFunction.evaluate(evaluate(node, xpath, map, position, size, context.variables), navigator).booleanValue();
	}

	public double getNumberWithXPath(Node node, String xpath) throws XSLException {
		return getNumberWithXPath(node, xpath, nametbl.getEmptyNamespacePrefixMap());
	}

	public double getNumberWithXPath(Node node, String xpath, NamespacePrefixMap map) throws XSLException {
		return NumberFunction.evaluate(evaluate(node, xpath, map, 1, 1, null), navigator).doubleValue();
	}

	public double getNumberWithXPath(Node node, String xpath, NamespacePrefixMap map, int position, int size, XPathContext context) throws XSLException {
		return NumberFunction.evaluate(evaluate(node, xpath, map, position, size, context.variables), navigator).doubleValue();
	}

	public String getStringWithXPath(Node node, String xpath) throws XSLException {
		return getStringWithXPath(node, xpath, nametbl.getEmptyNamespacePrefixMap());
	}

	public String getStringWithXPath(Node node, String xpath, NamespacePrefixMap map) throws XSLException {
		// A node-set converts to the string value of its first node in document order.
		return StringFunction.evaluate(evaluate(node, xpath, map, 1, 1, null), navigator);
	}

	public String getStringWithXPath(Node node, String xpath, NamespacePrefixMap map, int position, int size, XPathContext context) throws XSLException {
		return StringFunction.evaluate(evaluate(node, xpath, map, position, size, context.variables), navigator);
	}

	public NodeIterator getNodesWithXPath(Node node, String xpath) throws XSLException {
		return getNodesWithXPath(node, xpath, nametbl.getEmptyNamespacePrefixMap());
	}

	public NodeIterator getNodesWithXPath(Node node, String xpath, NamespacePrefixMap map) throws XSLException {
		// A result that is not a node-set throws here, before any node is handed out.
		return new ListNodeIterator(evaluate(node, xpath, map, 1, 1, null));
	}

	public NodeIterator getNodesWithXPath(Node node, String xpath, NamespacePrefixMap map, int position, int size, XPathContext context) throws XSLException {
		return new ListNodeIterator(evaluate(node, xpath, map, position, size, context.variables));
	}

	/**
	 * Returns a List of DOM nodes in document order for a node-set, else a Boolean, Double or
	 * String. Syntax errors, unbound prefixes and variables and unknown functions throw.
	 */
	private Object evaluate(Node node, String xpath, final NamespacePrefixMap map, int position, int size, VariableContext variables) throws XSLException {
		// Adapts the om prefix map to Jaxen; an unbound prefix yields null, which ends in the
		// XSLException below.
		NamespaceContext namespaces = new NamespaceContext() {
			public String translateNamespacePrefixToUri(String prefix) {
				return map.getNamespace(prefix);
			}
		};
		// Built anew for each call with Jaxen's core function library only, so nothing carries
		// over between evaluations.
		Context context = new Context(new ContextSupport(namespaces, XPathFunctionContext.getInstance(), variables, navigator));
		Vector nodeset = new Vector();
		// Unwraps the DOM node; an om node of any other class fails the cast with a
		// ClassCastException.
		nodeset.addElement(((NodeBase) node).domNode);
		context.setNodeSet(nodeset);
		// These are what position() and last() return: 2 and 5 make position() + last() equal 7.
		context.setPosition(position);
		context.setSize(size);
		try {
			// The expression is parsed again on every call.
			return new DOMXPath(xpath).evaluate(context);
		}
		catch (JaxenException e) {
			// Puts the expression before the message, so "1 +" fails as "1 +: " followed by
			// Jaxen's text.
			throw new XSLException(xpath + ": " + e.getMessage());
		}
	}

	/**
	 * Hands out the nodes of a node-set result as om nodes; any other result is refused.
	 */
	private static class ListNodeIterator implements NodeIterator {
		final Iterator iter;

		ListNodeIterator(Object result) throws XSLException {
			if (!(result instanceof List))
				throw new XSLException("not a node-set: " + result);
			iter = ((List) result).iterator();
		}

		public Node next() {
			// Each call wraps the DOM node in a new NodeBase, so the same node seen twice gives
			// two wrappers.
			return iter.hasNext() ? new NodeBase((org.w3c.dom.Node) iter.next()) : null;
		}
	}
}
