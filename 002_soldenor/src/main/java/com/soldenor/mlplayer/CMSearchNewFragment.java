package com.soldenor.mlplayer;

/**
 * The search box of a channel of type sType ("course": courses, else news).
 */
public class CMSearchNewFragment extends CMSearchFragment {

	public static CMSearchNewFragment newInstance(String sType) {
		CMSearchNewFragment f = new CMSearchNewFragment();
		f.setArguments(modeArgs("course".equals(sType) ? CMSearchListFragment.TYPE_COURSE
				: CMSearchListFragment.TYPE_NEWS));
		return f;
	}
}
