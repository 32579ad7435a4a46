/* Stand-in for the reader and DRM SDK (plain stand-in, see com.founder.apabikit.ApabiKitScene for its book format and juscenter.DRMProcessorAssistant for its voucher format). */
package com.founder.drmkit;

import java.util.ArrayList;

/** Out-parameter: a list of strings (URLs) a DRM call produces. */
public class DmList {
	private final ArrayList<String> items = new ArrayList<String>();

	public void add(String item) {
		items.add(item);
	}

	public int size() {
		return items.size();
	}

	public String getItem(int index) {
		return index < items.size() ? items.get(index) : "";
	}
}
