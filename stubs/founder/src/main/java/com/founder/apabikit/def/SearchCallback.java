/* Stand-in for the reader and DRM SDK (plain stand-in; see com.founder.apabikit.ApabiKitScene). */
package com.founder.apabikit.def;

public interface SearchCallback {
	void showSearch(boolean isShow);
	boolean isSearchShowing();
	void onSearchResult(APABIKIT_SEARCH_RESULT result);
}
