/*
 * Adds four course fields to the browser entry and carries them through the same JSON round trip,
 * so caching, Refresh and copying keep them with no extra code.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A course: a TBrowserItem with its credit, download permission, like count and special topic.
 */
public class TClassItem extends TBrowserItem {
	private String mCredit = "";
	private boolean mEnabledownload = false;
	private int mPV = 0;
	private String mSpecialtopic = "";

	public TClassItem() {
		super(0);
	}

	/**
	 * The base copy runs the source's Json and this object's Fill, so copying from a plain
	 * TBrowserItem resets credit and topic to "", pv to 0 and download to false.
	 */
	@Override
	public TClassItem CopyFromTBrowserItem(TBrowserItem pSource) {
		super.CopyFromTBrowserItem(pSource);
		return this;
	}

	public String GetCredit() {
		return mCredit;
	}

	public boolean GetEnabledownload() {
		return mEnabledownload;
	}

	/** The like count. */
	public int GetPV() {
		return mPV;
	}

	public String GetSpecialtopic() {
		return mSpecialtopic;
	}

	@Override
	void Fill(JSONObject o) {
		super.Fill(o);
		mCredit = o.optString("credit");
		mEnabledownload = o.optBoolean("enabledownload");
		mPV = o.optInt("pv");
		mSpecialtopic = o.optString("specialtopic");
	}

	@Override
	JSONObject Json() {
		try {
			return super.Json().put("credit", mCredit).put("enabledownload", mEnabledownload).put("pv", mPV)
					.put("specialtopic", mSpecialtopic);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
