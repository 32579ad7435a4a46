package com.soldenor.mlplayer.business;

/**
 * Search on the server: items of a channel type whose title or description hold a key, or all
 * courses of a category. Paged like every CMContenthandler.
 */
public class CMSearch extends CMContenthandler {
	public CMSearch(IMCommon.IMUpdateDataListener pListener) {
		super(0);
		m_pListener1 = pListener;
	}

	/** Items of flag (course or news) that hold key. */
	public boolean Search(String flag, String key) {
		return mList.Request("search", "flag", flag, "key", key);
	}

	/** All items of type in category categoryId; title is the category's name. */
	public boolean CategorySearch(String type, String categoryId, String title) {
		return mList.Request("search", "flag", type, "category", categoryId);
	}
}
