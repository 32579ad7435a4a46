package com.soldenor.mlplayer.business;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the device keeps of exams, exercises and surveys (exercise progress and the wrong-question
 * book, the unsubmitted answers and time left of an exam, the unsent answers of a survey): one JSON
 * object per key in the app's SharedPreferences "quiz". Also the JSON helpers of these classes.
 */
final class CMQuizStore {
	private CMQuizStore() {
	}

	private static SharedPreferences Prefs() {
		return CMEngine.App().getSharedPreferences("quiz", Context.MODE_PRIVATE);
	}

	static JSONObject Get(String key) {
		try {
			return new JSONObject(Prefs().getString(key, "{}"));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	static void Put(String key, JSONObject value) {
		Prefs().edit().putString(key, value.toString()).apply();
	}

	static void Remove(String key) {
		Prefs().edit().remove(key).apply();
	}

	/** The keys that start with prefix. */
	static List<String> Keys(String prefix) {
		List<String> keys = new ArrayList<>();
		for (String k : Prefs().getAll().keySet()) {
			if (k.startsWith(prefix)) {
				keys.add(k);
			}
		}
		return keys;
	}

	/** The object under key in o, created there when missing. */
	static JSONObject Child(JSONObject o, String key) {
		JSONObject c = o.optJSONObject(key);
		if (c == null) {
			c = new JSONObject();
			Set(o, key, c);
		}
		return c;
	}

	static JSONObject Set(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static JSONArray Array(JSONObject o, String key) {
		JSONArray a = o.optJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	static String Str(JSONObject o, String key) {
		return o.isNull(key) ? "" : o.optString(key, "");
	}

	/** The items[] of a list reply. */
	static List<JSONObject> Rows(JSONObject data, String key) {
		List<JSONObject> rows = new ArrayList<>();
		JSONArray a = Array(data, key);
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (o != null) {
				rows.add(o);
			}
		}
		return rows;
	}
}
