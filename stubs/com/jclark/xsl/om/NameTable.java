// Stands in for the XT class com.jclark.xsl.om.NameTable: here it only hands out the empty
// namespace prefix map.
package com.jclark.xsl.om;

public class NameTable {
	private final NamespacePrefixMap emptyMap = new NamespacePrefixMap();

	public NamespacePrefixMap getEmptyNamespacePrefixMap() {
		return emptyMap;
		}
	}
