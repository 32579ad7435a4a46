package com.soldenor.mlplayer.business;

/** A copy of one question (CMWrongQuestion.GetQuestionItem). Types: 1 single, 2 multiple, 3 judge, 4 text. */
public class TQuestionItem {
	int mType = 0;
	String mQuestion = "";
	String mDescription = "";
	String mRightAnswer = "";
	String mAnswer = "";
	String mMyAnswer = "";
	boolean mChecked = false;

	public TQuestionItem() {
	}

	public int GetType() {
		return mType;
	}

	public String GetQuestion() {
		return mQuestion;
	}

	/** The explanation, "" when there is none. */
	public String GetDescription() {
		return mDescription;
	}

	/** The right letters ("B", "ACD") or, for a text question, the expected text. */
	public String GetRightAnswer() {
		return mRightAnswer;
	}

	/** The text answered now. */
	public String GetAnswer() {
		return mAnswer;
	}

	/** The submitted text (exam review). */
	public String GetMyAnswer() {
		return mMyAnswer;
	}

	/** Whether the question has been answered and judged. */
	public boolean GetsChecked() {
		return mChecked;
	}

	/** The same flag as GetsChecked. */
	public boolean GetQuestionItemChecked() {
		return mChecked;
	}
}
