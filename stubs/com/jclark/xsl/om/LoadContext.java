// Stands in for the XT class com.jclark.xsl.om.LoadContext: the loading settings a RootNode is
// built with. The project calls no member of it.
package com.jclark.xsl.om;

public interface LoadContext {
	}
