package com.soldenor.mlplayer.business;

/**
 * A special topic's course list with its header image. No screen asks the server for a topic,
 * so the list and its head stay empty.
 */
public class CMSpecialTopic extends CMContenthandler {
	private static final String TAG = "CMSpecialTopic-Java";

	public CMSpecialTopic(IMCommon.IMUpdateDataListener pListener) {
		super(0);
		m_pListener1 = pListener;
	}

	/** The header image: that of the first head item. */
	public String GetImage() {
		return head_size() > 0 ? head_get(0).GetImage() : "";
	}
}
