/* Stand-in for the reader and DRM SDK (plain stand-in; see com.founder.apabikit.ApabiKitScene). */
package com.founder.apabikit.def;

public enum APABIKIT_DOC_TYPE {
	APABIKIT_DOC_TYPE_CEBX, APABIKIT_DOC_TYPE_TXT
}
