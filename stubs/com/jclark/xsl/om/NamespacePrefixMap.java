// Stands in for the XT class com.jclark.xsl.om.NamespacePrefixMap: prefixes bound to namespace
// URIs. A map never changes; bind returns a new map that holds the binding as well.
package com.jclark.xsl.om;

import java.util.Hashtable;

public class NamespacePrefixMap {
	private final Hashtable namespaces;

	NamespacePrefixMap() {
		namespaces = new Hashtable();
		}

	private NamespacePrefixMap(Hashtable namespaces) {
		this.namespaces = namespaces;
		}

	public NamespacePrefixMap bind(String prefix, String namespace) {
		Hashtable bound = (Hashtable) namespaces.clone();
		bound.put(prefix, namespace);
		return new NamespacePrefixMap(bound);
		}

	/**
	 * Returns null for a prefix that is not bound.
	 */
	public String getNamespace(String prefix) {
		return (String) namespaces.get(prefix);
		}
	}
