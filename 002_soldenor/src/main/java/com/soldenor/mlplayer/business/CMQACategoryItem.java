package com.soldenor.mlplayer.business;

import org.json.JSONObject;

import java.util.ArrayList;

/** A Q&A category with its question count (its subcategories' questions included) and subcategories. */
public class CMQACategoryItem {
	private String mID = "";
	private String mTitle = "";
	private int mQuestioncount = 0;
	private ArrayList<CMQACategoryItem> mChildren = new ArrayList<>();

	public CMQACategoryItem() {
	}

	/** Fills the item, with its subcategories, from a node of the server's tree. */
	void Set(JSONObject o) {
		mID = CMQuizStore.Str(o, "id");
		mTitle = CMQuizStore.Str(o, "title");
		mQuestioncount = o.optInt("questioncount");
		mChildren = new ArrayList<>();
		for (JSONObject c : CMQuizStore.Rows(o, "children")) {
			CMQACategoryItem child = new CMQACategoryItem();
			child.Set(c);
			mChildren.add(child);
		}
	}

	/** Copies another item into this one. */
	void Set(CMQACategoryItem from) {
		mID = from.mID;
		mTitle = from.mTitle;
		mQuestioncount = from.mQuestioncount;
		mChildren = from.mChildren;
	}

	public String GetID() {
		return mID;
	}

	public String GetCategoryTitle() {
		return mTitle;
	}

	public int GetQuestioncount() {
		return mQuestioncount;
	}

	public int ChildItemCount() {
		return mChildren.size();
	}

	public CMQACategoryItem GetChildItem(int nIndex) {
		return nIndex >= 0 && nIndex < mChildren.size() ? mChildren.get(nIndex) : null;
	}
}
