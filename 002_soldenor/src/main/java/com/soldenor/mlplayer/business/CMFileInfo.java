package com.soldenor.mlplayer.business;

/**
 * One upload for CMFileUpload: the server action, its fields and the local file sent as the
 * request body (none: an empty body).
 */
public class CMFileInfo {
	String mAction = "";
	Object[] mParams = new Object[0];
	String mPath = "";

	/**
	 * Makes this a question to ask: category id, anonymous (1) or not (0), the points offered,
	 * the text, a picture file or "", the ids of the experts asked, comma-joined, or "".
	 */
	public void AskQuestion(String category, int anonymous, int value, String question, String imgPath, String experts) {
		mAction = "qa_ask";
		mParams = new Object[] { "category", category, "anonymous", anonymous, "value", value,
				"question", question, "experts", experts };
		mPath = imgPath == null ? "" : imgPath;
	}
}
