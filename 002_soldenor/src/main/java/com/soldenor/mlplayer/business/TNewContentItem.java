/*
 * Two strings set from a JSON row by Fill and read by getters.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/**
 * The notification text of one new content entry.
 */
public class TNewContentItem {
	private String mTitle = "";
	private String mDescription = "";

	public TNewContentItem() {
	}

	public String GetTitle() {
		return mTitle;
	}

	public String GetDescription() {
		return mDescription;
	}

	/**
	 * Missing keys give "", as optString does, so neither getter returns null.
	 */
	void Fill(JSONObject o) {
		mTitle = o.optString("title");
		mDescription = o.optString("description");
	}
}
