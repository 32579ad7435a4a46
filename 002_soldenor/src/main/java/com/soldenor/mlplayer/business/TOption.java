package com.soldenor.mlplayer.business;

/** An option of the current question (CMWrongQuestion.GetItemOption); its text starts with its letter. */
public class TOption {
	String mText = "";
	boolean mCheck = false;
	boolean mMyAnswer = false;

	public TOption() {
	}

	public String GetText() {
		return mText;
	}

	/** Whether the option is chosen now. */
	public boolean GetCheck() {
		return mCheck;
	}

	/** Whether the option was in the submitted answer (exam review). */
	public boolean GetMyAnswer() {
		return mMyAnswer;
	}
}
