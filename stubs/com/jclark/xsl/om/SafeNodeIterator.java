// Stands in for the XT class com.jclark.xsl.om.SafeNodeIterator: the project names the type and
// calls none of its members.
package com.jclark.xsl.om;

public interface SafeNodeIterator extends NodeIterator {
	}
