package com.soldenor.mlplayer.business;

/**
 * A special topic's course list with its header image (the head item is the topic itself).
 */
public class CMSpecialTopic extends CMContenthandler {
	public CMSpecialTopic(IMCommon.IMUpdateDataListener pListener) {
		super(0);
		m_pListener1 = pListener;
	}

	/** Asks the server for the courses of topic id. */
	public boolean Request(String id) {
		return mList.Request("specialtopic", "id", id);
	}

	/** The header image: that of the first head item. */
	public String GetImage() {
		return head_size() > 0 ? head_get(0).GetImage() : "";
	}
}
