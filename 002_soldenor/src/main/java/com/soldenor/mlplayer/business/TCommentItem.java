package com.soldenor.mlplayer.business;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One comment, kept in fields: who wrote what when, its likes (and whether the user liked it),
 * its reply count and the first replies as child items.
 */
public class TCommentItem {
	private String mID = "";
	private String mFullName = "";
	private String mHeadImage = "";
	private String mDatetime = "";
	private String mComment = "";
	private int mPV = 0;
	private boolean mIsLiked = false;
	private int mReply = 0;
	private JSONArray mChildren = new JSONArray();

	public TCommentItem() {
	}

	public String GetID() {
		return mID;
	}

	public String GetFullName() {
		return mFullName;
	}

	public String GetHeadImage() {
		return mHeadImage;
	}

	public String GetDatetime() {
		return mDatetime;
	}

	public String GetComment() {
		return mComment;
	}

	/** The like count. */
	public int Getpv() {
		return mPV;
	}

	public boolean GetIsLiked() {
		return mIsLiked;
	}

	/** The reply count. */
	public int Getreply() {
		return mReply;
	}

	/** The replies carried with the comment (the first ones). */
	public int GetChildItemCount() {
		return mChildren.length();
	}

	public boolean GetChildItem(int index, TCommentItem item) {
		JSONObject o = mChildren.optJSONObject(index);
		if (o == null) {
			return false;
		}
		item.Fill(o);
		return true;
	}

	void Fill(JSONObject o) {
		mID = o.optString("id");
		mFullName = o.optString("fullname");
		mHeadImage = o.optString("headimage");
		mDatetime = o.optString("datetime");
		mComment = o.optString("comment");
		mPV = o.optInt("pv");
		mIsLiked = o.optBoolean("isliked");
		mReply = o.optInt("reply");
		mChildren = o.optJSONArray("children") == null ? new JSONArray() : o.optJSONArray("children");
	}
}
