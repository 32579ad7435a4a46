package com.soldenor.mlplayer.hudong;

import com.soldenor.mlplayer.business.CMEngine;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The chat users known in this session: their names by jid, looked up among the contacts of the
 * server (the name before the "@" when none has the jid); cleared on logout and exit.
 */
public class CMUserList {
	private static CMUserList sInstance;
	private final HashMap<String, String> mNames = new HashMap<String, String>();

	public static synchronized CMUserList getInstance() {
		if (sInstance == null) {
			sInstance = new CMUserList();
		}
		return sInstance;
	}

	/** The name of the chat user jid (asks the server the first time: not on the main thread). */
	public String Name(String jid) {
		synchronized (this) {
			if (mNames.containsKey(jid)) {
				return mNames.get(jid);
			}
		}
		JSONArray items = CMEngine.Call("contacts", "jid", jid).optJSONArray("items");
		JSONObject o = items == null ? null : items.optJSONObject(0);
		String name = o != null ? o.optString("name") : jid.replaceAll("@.*", "");
		synchronized (this) {
			mNames.put(jid, name);
		}
		return name;
	}

	public synchronized void clear() {
		mNames.clear();
	}
}
