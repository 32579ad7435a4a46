/*
 * Holds one survey row of a list. Set fills it from a server JSON object, and the getters read it
 * back. Each setter replaces one field and always returns true.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/** One survey of a list: how many users are invited and how many have answered. */
public class TSurveyListItem {
	private String mID = "";
	private String mTitle = "";
	private String mDesc = "";
	private String mExpiredate = "";
	private int mInvitecount = 0;
	private int mCompletecount = 0;

	public TSurveyListItem() {
	}

	/** Fills the item from a server row. */
	void Set(JSONObject o) {
		mID = CMQuizStore.Str(o, "id");
		mTitle = CMQuizStore.Str(o, "title");
		mDesc = CMQuizStore.Str(o, "desc");
		mExpiredate = CMQuizStore.Str(o, "expiredate");
		// optInt yields 0 when the key is missing or not a number, so a row without counts reads
		// as 0 invited and 0 answered.
		mInvitecount = o.optInt("invitecount");
		mCompletecount = o.optInt("completecount");
	}

	public String GetID() {
		return mID;
	}

	/**
	 * Every setter here assigns without checking and always returns true, so a false result never
	 * occurs.
	 */
	public boolean SetID(String value) {
		mID = value;
		return true;
	}

	public String GetTitle() {
		return mTitle;
	}

	public boolean SetTitle(String value) {
		mTitle = value;
		return true;
	}

	public String GetDesc() {
		return mDesc;
	}

	public boolean SetDesc(String value) {
		mDesc = value;
		return true;
	}

	/** The deadline. */
	public String GetExpiredate() {
		return mExpiredate;
	}

	public boolean SetExpiredate(String value) {
		mExpiredate = value;
		return true;
	}

	public int GetInvitecount() {
		return mInvitecount;
	}

	public boolean SetInvitecount(int value) {
		mInvitecount = value;
		return true;
	}

	public int GetCompletecount() {
		return mCompletecount;
	}

	public boolean SetCompletecount(int value) {
		mCompletecount = value;
		return true;
	}
}
