package com.soldenor.mlplayer.business;

import org.json.JSONObject;

/**
 * One exam of a list. The server's values, plus what the device keeps for it (CMExamList.Update):
 * the page last shown and the seconds left. An exam never started has its whole duration left.
 */
public class TExamListItem {
	private String mID = "";
	private String mTitle = "";
	private String mDesc = "";
	private String mCategory = "";
	private String mPubdate = "";
	private String mCompletetime = "";
	private String mRankurl = "";
	private int mQuestioncount = 0;
	private int mDuration = 0; // minutes, 0 = untimed
	private int mFullmark = 0;
	private int mPassmark = 0;
	private int mTestscores = 0; // -1 = awaiting review
	private int mRequirecount = 0;
	private int mUncompletecount = 0;
	private int mUsercompletecount = 0;
	private int mCurrIndex = 0;
	private int mRemainTime = 0; // seconds
	private boolean mIsComplete = false;
	private boolean mViewAnswer = false;

	public TExamListItem() {
	}

	/** Fills the item from a server row, then merges what the device keeps for that exam. */
	void Set(JSONObject o) {
		mID = CMQuizStore.Str(o, "id");
		mTitle = CMQuizStore.Str(o, "title");
		mDesc = CMQuizStore.Str(o, "desc");
		mCategory = CMQuizStore.Str(o, "category");
		mPubdate = CMQuizStore.Str(o, "pubdate");
		mCompletetime = CMQuizStore.Str(o, "completetime");
		mRankurl = CMQuizStore.Str(o, "rankurl");
		mQuestioncount = o.optInt("questioncount");
		mDuration = o.optInt("duration");
		mFullmark = o.optInt("fullmark");
		mPassmark = o.optInt("passmark");
		mTestscores = o.optInt("testscores");
		mRequirecount = o.optInt("requirecount");
		mUncompletecount = o.optInt("uncompletecount");
		JSONObject local = CMQuizStore.Get(CMExamList.Key(mID));
		mUsercompletecount = Math.max(o.optInt("usercompletecount"), local.optInt("count"));
		mIsComplete = o.optBoolean("iscomplete") || local.optBoolean("complete");
		mViewAnswer = o.optBoolean("viewanswer");
		mCurrIndex = local.optInt("cur", 0);
		mRemainTime = local.optInt("remain", mDuration * 60);
	}

	/** Takes over the fields the device keeps from another copy of the same exam. */
	void SetLocal(TExamListItem from) {
		mCurrIndex = from.mCurrIndex;
		mRemainTime = from.mRemainTime;
		mIsComplete = from.mIsComplete;
		mUsercompletecount = from.mUsercompletecount;
	}

	public String GetID() {
		return mID;
	}

	public String GetTitle() {
		return mTitle;
	}

	public String GetDesc() {
		return mDesc;
	}

	public String GetCategory() {
		return mCategory;
	}

	public String GetPubdate() {
		return mPubdate;
	}

	public String GetCompletetime() {
		return mCompletetime;
	}

	public String GetRankurl() {
		return mRankurl;
	}

	public int GetQuestioncount() {
		return mQuestioncount;
	}

	public int GetDuration() {
		return mDuration;
	}

	public int GetFullmark() {
		return mFullmark;
	}

	public int GetPassmark() {
		return mPassmark;
	}

	public int GetTestscores() {
		return mTestscores;
	}

	public int GetRequirecount() {
		return mRequirecount;
	}

	public int GetUncompletecount() {
		return mUncompletecount;
	}

	public int GetUsercompletecount() {
		return mUsercompletecount;
	}

	public boolean SetUsercompletecount(int value) {
		mUsercompletecount = value;
		return true;
	}

	public boolean GetIsComplete() {
		return mIsComplete;
	}

	public boolean SetIsComplete(boolean value) {
		mIsComplete = value;
		return true;
	}

	public boolean GetViewAnswer() {
		return mViewAnswer;
	}

	public int GetCurrIndex() {
		return mCurrIndex;
	}

	public boolean SetCurrIndex(int value) {
		mCurrIndex = value;
		return true;
	}

	public int GetRemainTime() {
		return mRemainTime;
	}

	public boolean SetRemainTime(int value) {
		mRemainTime = value;
		return true;
	}
}
