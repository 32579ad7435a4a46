/*
 * Callbacks the catalog adapter uses to change the title and open a position.
 */
package com.talnelia.view.catalog;

import com.founder.apabikit.def.PositionData;

public interface CatalogDelegate {
	
	void updateTitle(String title);

	void getReadyForCatalogOpen(PositionData data);

}
