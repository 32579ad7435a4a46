package com.soldenor.mlplayer.business;

/** A copy of one survey question (CMSurvey.GetItem). Types: 1 single, 2 multiple, 3 judge, 4 text. */
public class TSurveyItem {
	int mType = 0;
	String mCategory = "";
	String mQuestion = "";
	String mAnswer = "";

	public TSurveyItem() {
	}

	public int GetType() {
		return mType;
	}

	/** The heading of the part the question belongs to. */
	public String GetCategory() {
		return mCategory;
	}

	public String GetQuestion() {
		return mQuestion;
	}

	/** The text answered so far. */
	public String GetAnswer() {
		return mAnswer;
	}
}
