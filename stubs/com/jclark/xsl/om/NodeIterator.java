// Stands in for the XT class com.jclark.xsl.om.NodeIterator: next gives the nodes one by one and
// null after the last.
package com.jclark.xsl.om;

public interface NodeIterator {
	Node next() throws XSLException;
	}
