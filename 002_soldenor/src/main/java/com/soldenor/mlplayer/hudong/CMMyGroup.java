package com.soldenor.mlplayer.hudong;

import com.soldenor.mlplayer.business.CMEngine;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The chat groups the user belongs to: the rooms of the user's trainings (the server's list of
 * them names each room's jid and password). requestGroupList fetches them and enters each room,
 * so that its messages come in; the chat list's watchers hear onMessageChanged when they are
 * there. The list is cleared on logout and exit.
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
		final XmppConnection xc = XmppConnection.getInstance();
		if (!xc.isConnected()) {
			return false;
		}
		xc.Run(new Runnable() {
			@Override
			public void run() {
				JSONArray items = CMEngine.Call("mytrain_list").optJSONArray("items");
				final ArrayList<RoomInfoWrap> rooms = new ArrayList<RoomInfoWrap>();
				for (int i = 0; items != null && i < items.length(); i++) {
					JSONObject t = items.optJSONObject(i);
					if (t.optString("RoomJid").length() > 0) {
						RoomInfoWrap room = new RoomInfoWrap(t.optString("Roomid"), t.optString("RoomJid"),
								t.optString("Roompwd"), t.optString("Title"));
						if (xc.JoinRoom(room) == 0) {
							rooms.add(room);
						}
					}
				}
				xc.Post(new Runnable() { // the lists' adapters read it on the main thread
					@Override
					public void run() {
						synchronized (CMMyGroup.this) {
							mGroups.clear();
							mGroups.addAll(rooms);
						}
					}
				});
				CMChatList.getInstance().Changed();
			}
		});
		return true;
	}

	public synchronized void clear() {
		mGroups.clear();
	}
}
