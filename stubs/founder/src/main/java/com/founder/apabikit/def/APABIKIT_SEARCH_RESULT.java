/* Stand-in for the reader and DRM SDK (plain stand-in; see com.founder.apabikit.ApabiKitScene). */
package com.founder.apabikit.def;

public enum APABIKIT_SEARCH_RESULT {
	APABIKIT_SEARCH_RESULT_NOPRE_NONEXT, APABIKIT_SEARCH_RESULT_HAVEPRE_NONEXT, APABIKIT_SEARCH_RESULT_NOPRE_HAVENEXT, APABIKIT_SEARCH_RESULT_HAVEPRE_HAVENEXT
}
