package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/** One question of a Q&A list. PV is its follower count; Attention is 1 when the user follows it. */
public class TQAItem {
	private String mID = "";
	private String mQuestion = "";
	private String mQuestioner_username = "";
	private String mQuestioner_fullname = "";
	private String mQuestioner_icon = "";
	private String mThumburl = "";
	private String mPic_url = "";
	private String mPubdate = "";
	private String mQcategorytitle = "";
	private int mPV = 0;
	private int mAnswercount = 0;
	private int mValue = 0;
	private int mAttention = 0;
	private boolean mIsresolved = false;

	public TQAItem() {
	}

	/** Fills the item from a server row. */
	void Set(JSONObject o) {
		mID = CMQuizStore.Str(o, "id");
		mQuestion = CMQuizStore.Str(o, "question");
		mQuestioner_username = CMQuizStore.Str(o, "questioner_username");
		mQuestioner_fullname = CMQuizStore.Str(o, "questioner_fullname");
		mQuestioner_icon = CMQuizStore.Str(o, "questioner_icon");
		mThumburl = CMQuizStore.Str(o, "thumburl");
		mPic_url = CMQuizStore.Str(o, "pic_url");
		mPubdate = CMQuizStore.Str(o, "pubdate");
		mQcategorytitle = CMQuizStore.Str(o, "qcategorytitle");
		mPV = o.optInt("pv");
		mAnswercount = o.optInt("answercount");
		mValue = o.optInt("value");
		mAttention = o.optInt("attention");
		mIsresolved = o.optBoolean("isresolved");
	}

	/** A follow or unfollow: the new state and follower count. */
	void SetAttention(int attention, int pv) {
		mAttention = attention;
		mPV = pv;
	}

	public String GetID() {
		return mID;
	}

	public String GetQuestion() {
		return mQuestion;
	}

	/** The asker's login name; "" when the asker is anonymous to this user. */
	public String GetQuestioner_username() {
		return mQuestioner_username;
	}

	public String GetQuestioner_fullname() {
		return mQuestioner_fullname;
	}

	public String GetQuestioner_icon() {
		return mQuestioner_icon;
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

	public String GetQcategorytitle() {
		return mQcategorytitle;
	}

	public int GetPV() {
		return mPV;
	}

	public int GetAnswercount() {
		return mAnswercount;
	}

	public void SetAnswercount(int value) {
		mAnswercount = value;
	}

	/** The reward in points. */
	public int GetValue() {
		return mValue;
	}

	public int GetAttention() {
		return mAttention;
	}

	public boolean GetIsresolved() {
		return mIsresolved;
	}
}
