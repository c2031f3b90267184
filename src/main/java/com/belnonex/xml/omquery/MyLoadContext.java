package com.belnonex.xml.omquery;

import com.jclark.xsl.om.LoadContext;

/**
 * Default load context for the RootNode that DomQueryMgr builds.
 */
class MyLoadContext implements LoadContext {
	}
