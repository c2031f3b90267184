// Stands in for the XT class com.jclark.xsl.om.XSLException: the error an XPath evaluation throws.
package com.jclark.xsl.om;

public class XSLException extends Exception {
	public XSLException(String message) {
		super(message);
		}
	}
