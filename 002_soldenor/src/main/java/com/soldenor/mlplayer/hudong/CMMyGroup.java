package com.soldenor.mlplayer.hudong;

import java.util.ArrayList;

/**
 * The chat groups (rooms) the user belongs to. requestGroupList asks the XMPP server for them,
 * which needs a connection; the list is cleared on logout and exit.
 */
public class CMMyGroup {
	private static CMMyGroup sInstance;
	private final ArrayList<RoomInfoWrap> mGroups = new ArrayList<RoomInfoWrap>();

	public static synchronized CMMyGroup getInstance() {
		if (sInstance == null) {
			sInstance = new CMMyGroup();
		}
		return sInstance;
	}

	public synchronized int size() {
		return mGroups.size();
	}

	public synchronized RoomInfoWrap get(int i) {
		return mGroups.get(i);
	}

	/** Asks for the group list; false when not connected to the chat server. */
	public boolean requestGroupList() {
		return XmppConnection.getInstance().isConnected();
	}

	public synchronized void clear() {
		mGroups.clear();
	}
}
