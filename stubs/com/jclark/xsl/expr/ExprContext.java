// Stands in for the XT class com.jclark.xsl.expr.ExprContext: the project names the type and
// calls none of its members.
package com.jclark.xsl.expr;

public interface ExprContext {
	}
