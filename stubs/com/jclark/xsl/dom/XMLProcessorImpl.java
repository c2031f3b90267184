// Stands in for the XT class com.jclark.xsl.dom.XMLProcessorImpl: the base of a processor that
// loads DOM documents. The project calls no member of it.
package com.jclark.xsl.dom;

public abstract class XMLProcessorImpl {
	}
