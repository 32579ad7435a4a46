/* Stand-in for the reader and DRM SDK (plain stand-in; see com.founder.apabikit.ApabiKitScene). */
package com.founder.apabikit.def;

public enum APABIKIT_DOC_OPEN_RETURN {
	APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL, APABIKIT_DOC_OPEN_RETURN_SECURITY, APABIKIT_DOC_OPEN_RETURN_FAILED
}
