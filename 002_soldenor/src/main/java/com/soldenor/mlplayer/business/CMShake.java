package com.soldenor.mlplayer.business;

/**
 * Shake to discover: the server picks a few courses at random.
 */
public class CMShake extends CMContenthandler {
	public CMShake(IMCommon.IMUpdateDataListener pListener) {
		super(0);
		m_pListener1 = pListener;
	}

	public boolean Request() {
		return mList.Request("shake");
	}

	/** The item at nIndex, or null when the shake found nothing. */
	@Override
	public TBrowserItem get(int nIndex) {
		return nIndex < size() ? super.get(nIndex) : null;
	}
}
