/* Stand-in for the reader and DRM SDK (plain stand-in; see com.founder.apabikit.ApabiKitScene). */
package com.founder.apabikit.def;

public enum APABIKIT_PAGE_ANIMATION {
	APABIKIT_ANIMATION_CURL, APABIKIT_ANIMATION_NONE
}
