package com.belnonex.xml.omquery;

import com.jclark.xsl.expr.ExprContext;
import com.jclark.xsl.expr.VariableSet;
import com.jclark.xsl.om.Name;
import com.jclark.xsl.om.Node;
import com.jclark.xsl.om.XSLException;

/**
 * Variable set that contains no names and whose eval does nothing.
 */
class MyVariableSet implements VariableSet {
	public boolean contains(Name name) {
		return false;
		}

	void eval(Node node, ExprContext context) throws XSLException {}
	}
