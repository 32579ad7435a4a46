package com.soldenor.mlplayer.business;

/**
 * An enterprise's title and slogan, filled by CMLogin.GetEnterpriseInfo for the ID set on it.
 */
public class CMEnterpriseInfo {
	private String mID = "";
	private String mTitle = "";
	private String mSlogan = "";

	public String GetID() {
		return mID;
	}

	public boolean SetID(String id) {
		mID = id;
		return true;
	}

	public String GetTitle() {
		return mTitle;
	}

	void SetTitle(String title) {
		mTitle = title;
	}

	public String GetSlogan() {
		return mSlogan;
	}

	void SetSlogan(String slogan) {
		mSlogan = slogan;
	}
}
