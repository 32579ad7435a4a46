/*
 * Holds a contact as one string array indexed in step with KEYS, so Fill and Json are each a
 * single loop over the same key order and every getter reads a fixed slot.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One person of the directory, kept in fields; every value is a string, "" when unknown.
 */
public class TContactsItem {
	/**
	 * Order matters: each getter reads its key's position here (for example email is slot 11), so
	 * adding or reordering a key means updating the getters too.
	 */
	private static final String[] KEYS = { "id", "jid", "name", "icon", "sex", "org", "dep", "position",
			"mobilenumber", "phonenumber", "shortnumber", "email" };
	private final String[] mValues = new String[KEYS.length];

	/**
	 * Every slot starts as "" so no getter returns null before Fill.
	 */
	public TContactsItem() {
		java.util.Arrays.fill(mValues, "");
	}

	public String GetID() {
		return mValues[0];
	}

	public String GetJid() {
		return mValues[1];
	}

	public String GetName() {
		return mValues[2];
	}

	public String GetIcon() {
		return mValues[3];
	}

	public String GetSex() {
		return mValues[4];
	}

	public String GetOrg() {
		return mValues[5];
	}

	public String GetDep() {
		return mValues[6];
	}

	public String GetPosition() {
		return mValues[7];
	}

	public String GetMobilenumber() {
		return mValues[8];
	}

	public String GetPhonenumber() {
		return mValues[9];
	}

	public String GetShortnumber() {
		return mValues[10];
	}

	public String GetEmail() {
		return mValues[11];
	}

	/**
	 * A missing key becomes "", as optString gives, so no slot turns null after Fill.
	 */
	void Fill(JSONObject o) {
		for (int i = 0; i < KEYS.length; i++) {
			mValues[i] = o.optString(KEYS[i]);
		}
	}

	JSONObject Json() {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < KEYS.length; i++) {
				o.put(KEYS[i], mValues[i]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}
}
