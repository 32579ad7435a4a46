package com.soldenor.mlplayer.business;

/** An option of the current survey question (CMSurvey.GetItemOption). */
public class TSurveyOption {
	String mText = "";
	boolean mCheck = false;

	public TSurveyOption() {
	}

	public String GetText() {
		return mText;
	}

	public boolean GetCheck() {
		return mCheck;
	}
}
