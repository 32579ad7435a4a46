package com.soldenor.mlplayer.business;

/** An exercise with questions in the wrong-question book (CMQuestionCategory). */
public class CMQuestionCategoryItem {
	private final String mID;
	private final String mTitle;
	private final int mWrongcount;

	CMQuestionCategoryItem(String id, String title, int wrongcount) {
		mID = id;
		mTitle = title;
		mWrongcount = wrongcount;
	}

	/** The exercise's id. */
	public String GetID() {
		return mID;
	}

	public String GetTitle() {
		return mTitle;
	}

	/** How many of its questions are in the book. */
	public int GetWrongcount() {
		return mWrongcount;
	}
}
