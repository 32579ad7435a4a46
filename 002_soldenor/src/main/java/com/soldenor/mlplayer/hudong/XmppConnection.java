package com.soldenor.mlplayer.hudong;

import com.soldenor.mlplayer.hudong.db.DatabaseHelper;

/**
 * The one connection of the interaction (chat) part to the XMPP server, and the chat database.
 * Nothing is connected until the chat signs in; closeConnection ends the session on logout and
 * exit.
 */
public class XmppConnection {
	private static XmppConnection sInstance;

	private DatabaseHelper mHelper;
	private boolean mConnected = false;

	public static synchronized XmppConnection getInstance() {
		if (sInstance == null) {
			sInstance = new XmppConnection();
		}
		return sInstance;
	}

	public void setHelper(DatabaseHelper helper) {
		mHelper = helper;
	}

	public DatabaseHelper getHelper() {
		return mHelper;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public void closeConnection() {
		mConnected = false;
	}
}
