/* Stand-in for the reader and DRM SDK (plain stand-in; see com.founder.apabikit.ApabiKitScene). */
package com.founder.apabikit.def;

/** A page number: a fixed page when indexIsFixedIndex, else a page of the current layout. */
public class PositionData extends BaseData {
	public int index;
	public boolean indexIsFixedIndex = true;

	public PositionData() {
	}

	public PositionData(int index) {
		this.index = index;
	}
}
