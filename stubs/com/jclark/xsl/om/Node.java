// Stands in for the XT class com.jclark.xsl.om.Node: a node of XT's object model. The project
// calls no member of it.
package com.jclark.xsl.om;

public interface Node {
	}
