package com.soldenor.mlplayer;

import android.os.Bundle;

/**
 * The Q&A screen opened by flag: "myqa" the user's own questions, "qa" (the Q&A tab) and "reqa"
 * (from the recommend page) all questions. It is CMQAListFragment of that type.
 */
public class CMQANewFragment extends CMQAListFragment {

	public static CMQANewFragment newInstance(String sFlag) {
		CMQANewFragment f = new CMQANewFragment();
		Bundle bd = new Bundle();
		bd.putInt("type", "myqa".equals(sFlag) ? TYPE_MY : TYPE_ALL);
		bd.putString("flag", sFlag);
		f.setArguments(bd);
		return f;
	}
}
