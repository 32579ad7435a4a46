/* Stand-in for the reader and DRM SDK (plain stand-in; see com.founder.apabikit.ApabiKitScene). */
package com.founder.apabikit.def;

/** Progress of a catalog extraction, called on the main thread. */
public interface CatalogCallback {
	void onUpdate(float percent);
	void onCatalogStart();
	void onCatalogEnd();
	void onCatalogResult(CatalogData data);
}
