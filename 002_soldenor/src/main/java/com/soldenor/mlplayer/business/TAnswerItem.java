package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/** One answer to a question. PV is its like count; Isliked is 1 when the user has liked it. */
public class TAnswerItem {
	private String mID = "";
	private String mAnswer = "";
	private String mAnswerer_fullname = "";
	private String mAnswerer_icon = "";
	private String mThumburl = "";
	private String mPic_url = "";
	private String mPubdate = "";
	private int mPV = 0;
	private int mIsliked = 0;

	public TAnswerItem() {
	}

	/** Fills the item from a server row. */
	void Set(JSONObject o) {
		mID = CMQuizStore.Str(o, "id");
		mAnswer = CMQuizStore.Str(o, "answer");
		mAnswerer_fullname = CMQuizStore.Str(o, "answerer_fullname");
		mAnswerer_icon = CMQuizStore.Str(o, "answerer_icon");
		mThumburl = CMQuizStore.Str(o, "thumburl");
		mPic_url = CMQuizStore.Str(o, "pic_url");
		mPubdate = CMQuizStore.Str(o, "pubdate");
		mPV = o.optInt("pv");
		mIsliked = o.optInt("isliked");
	}

	/** A like given: the new count. */
	void SetLiked(int pv) {
		mPV = pv;
		mIsliked = 1;
	}

	public String GetID() {
		return mID;
	}

	public String GetAnswer() {
		return mAnswer;
	}

	public String GetAnswerer_fullname() {
		return mAnswerer_fullname;
	}

	public String GetAnswerer_icon() {
		return mAnswerer_icon;
	}

	public String GetThumburl() {
		return mThumburl;
	}

	public String GetPic_url() {
		return mPic_url;
	}

	public String GetPubdate() {
		return mPubdate;
	}

	public int GetPV() {
		return mPV;
	}

	public int GetIsliked() {
		return mIsliked;
	}
}
