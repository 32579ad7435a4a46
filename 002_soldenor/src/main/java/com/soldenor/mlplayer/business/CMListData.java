package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The engine's list, in place of the native one that the training and social classes wrapped: the
 * items of the last answers of one action (as JSON objects), paged by "page" and "size", with the
 * answer's single "item" kept beside them. Requests run on CMEngine's worker, and the list takes
 * their answers on the main thread; a cancelled or replaced request reports nothing. Also copies JSON values into the item classes' fields.
 */
final class CMListData {
	/** Reports the result code on the main thread, after the list has taken the answer. */
	interface Done {
		void OnDone(int nResult);
	}

	static final int PAGE_SIZE = 10;

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final ArrayList<JSONObject> mItems = new ArrayList<JSONObject>();
	private JSONObject mItem = null;
	private String mAction = null;
	private Object[] mParams = new Object[0];
	private int mPage = 0;
	private int mGeneration = 0;
	private int mCancels = 0;
	private boolean mEnd = true;
	private boolean mRefresh = true;
	private boolean mRunning = false;
	private boolean mPaging = true;

	/** Asks for the first page of an action; the answer replaces the list. */
	synchronized boolean Request(String action, Done done, Object... params) {
		mAction = action;
		mParams = params;
		return Load(true, done);
	}

	/** Asks for the next page; false before any request, while one runs, or at the end. */
	synchronized boolean RequestMore(Done done) {
		if (mAction == null || mEnd || mRunning) {
			return false;
		}
		return Load(false, done);
	}

	/** Asks again for the first page of the last action; false before any request. */
	synchronized boolean Refresh(Done done) {
		return mAction != null && Load(true, done);
	}

	private boolean Load(final boolean refresh, final Done done) {
		final int generation = ++mGeneration;
		final int page = refresh ? 1 : mPage + 1;
		final boolean paging = mPaging;
		Object[] params = mParams;
		if (paging) {
			params = new Object[mParams.length + 4];
			System.arraycopy(mParams, 0, params, 0, mParams.length);
			params[mParams.length] = "page";
			params[mParams.length + 1] = page;
			params[mParams.length + 2] = "size";
			params[mParams.length + 3] = PAGE_SIZE;
		}
		mRunning = true;
		CMEngine.Post(mAction, new CMEngine.Reply() {
			@Override
			public void OnReply(final int nResult, final JSONObject data) {
				// the list changes on the main thread, where the screens read it
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						Take(generation, refresh, page, paging, nResult, data, done);
					}
				});
			}
		}, params);
		return true;
	}

	private synchronized void Take(int generation, boolean refresh, int page, boolean paging, int nResult,
			JSONObject data, Done done) {
		if (generation != mGeneration) {
			return;
		}
		mRunning = false;
		if (nResult == IMCommon.TResult.ESuccess) {
			if (refresh) {
				mItems.clear();
			}
			JSONArray a = data.optJSONArray("items");
			for (int i = 0; a != null && i < a.length(); i++) {
				mItems.add(a.optJSONObject(i));
			}
			mItem = data.optJSONObject("item");
			mPage = page;
			mEnd = !paging || data.optBoolean("end", true);
			mRefresh = refresh;
			if (refresh && mItems.isEmpty() && mItem == null) {
				nResult = IMCommon.TResult.ENothing;
			}
		}
		done.OnDone(nResult);
	}

	/**
	 * Calls an action that is no list request (a sign-up, a post, one record); reply hears the
	 * answer on the worker unless Cancel() came first. A running list request goes on.
	 */
	synchronized void Send(String action, final CMEngine.Reply reply, Object... params) {
		final int cancels = mCancels;
		CMEngine.Post(action, new CMEngine.Reply() {
			@Override
			public void OnReply(int nResult, JSONObject data) {
				synchronized (CMListData.this) {
					if (cancels == mCancels) {
						reply.OnReply(nResult, data);
					}
				}
			}
		}, params);
	}

	synchronized void Cancel() {
		mGeneration++;
		mCancels++;
		mRunning = false;
	}

	synchronized void SetPaging(boolean paging) {
		mPaging = paging;
	}

	synchronized int Count() {
		return mItems.size();
	}

	synchronized JSONObject Get(int i) {
		return i >= 0 && i < mItems.size() ? mItems.get(i) : null;
	}

	/** Fills item from the i-th entry; false when there is none. */
	synchronized boolean Get(int i, Object item) {
		JSONObject o = Get(i);
		if (o == null) {
			return false;
		}
		Fill(item, o);
		return true;
	}

	synchronized boolean Remove(int i) {
		if (i < 0 || i >= mItems.size()) {
			return false;
		}
		mItems.remove(i);
		return true;
	}

	/** The answer's single item, or null before one arrived. */
	synchronized JSONObject Item() {
		return mItem;
	}

	synchronized boolean IsEnd() {
		return mEnd;
	}

	synchronized boolean IsRefresh() {
		return mRefresh;
	}

	synchronized boolean IsRunning() {
		return mRunning;
	}

	/** Sets each field "m" + key of item (String, int or boolean) from the JSON value of key. */
	static void Fill(Object item, JSONObject o) {
		if (o == null) {
			return;
		}
		for (Iterator<String> keys = o.keys(); keys.hasNext();) {
			String key = keys.next();
			Field f = FindField(item.getClass(), "m" + key);
			if (f == null) {
				continue;
			}
			try {
				if (f.getType() == String.class) {
					f.set(item, o.optString(key, ""));
				} else if (f.getType() == int.class) {
					f.setInt(item, o.optInt(key));
				} else if (f.getType() == boolean.class) {
					f.setBoolean(item, o.optBoolean(key));
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Copies the String and int value fields of one item into another of the same class. */
	static void Copy(Object from, Object to) {
		for (Class<?> c = from.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if ((f.getModifiers() & (Modifier.STATIC | Modifier.FINAL)) != 0
						|| (f.getType() != String.class && f.getType() != int.class)) {
					continue;
				}
				f.setAccessible(true);
				try {
					f.set(to, f.get(from));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	private static Field FindField(Class<?> c, String name) {
		for (; c != Object.class; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}
}
