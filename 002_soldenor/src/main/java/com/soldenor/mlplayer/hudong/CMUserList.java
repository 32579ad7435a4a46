package com.soldenor.mlplayer.hudong;

import java.util.ArrayList;

/**
 * The chat users known in this session (their jids); cleared on logout and exit.
 */
public class CMUserList {
	private static CMUserList sInstance;
	private final ArrayList<String> mUsers = new ArrayList<String>();

	public static synchronized CMUserList getInstance() {
		if (sInstance == null) {
			sInstance = new CMUserList();
		}
		return sInstance;
	}

	public synchronized int size() {
		return mUsers.size();
	}

	public synchronized void clear() {
		mUsers.clear();
	}
}
