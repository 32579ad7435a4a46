package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The engine's side of one paged list, in place of the native list: the whole accumulated list
 * (and the head list of banners, and the answer's single "item"), the page last asked for, the
 * end, whether the last answer replaced the list. Pages come from a server action (page, size,
 * unless SetPaging(false)) or from a list kept on the device. Answers are fetched on the worker
 * thread, then applied on the main thread (where the screens read the list's size and end) and
 * reported through Done, which the owning class turns into its callback(ref, 2, result, 0); an
 * empty first page is reported as ENothing. Also copies JSON values into the item classes' fields.
 */
final class CMContentList {
	static final int PAGE_SIZE = 10;

	interface Done {
		void OnDone(int nResult);
	}

	private final Done mDone;
	private final ArrayList<JSONObject> mItems = new ArrayList<JSONObject>();
	private final ArrayList<JSONObject> mHead = new ArrayList<JSONObject>();
	private JSONObject mItem = null;
	private String mAction = null;
	private Object[] mParams = null;
	private JSONArray mLocal = null;
	private int mPage = 0;
	private int mGeneration = 0;
	private int mCancels = 0;
	private boolean mEnd = false;
	private boolean mRefresh = false;
	private boolean mRunning = false;
	private boolean mPaging = true;

	CMContentList(Done done) {
		mDone = done;
	}

	/** Starts over with the first page of a server action; a request still running is dropped. */
	synchronized boolean Request(String action, Object... params) {
		mAction = action;
		mParams = params;
		mLocal = null;
		return Start(1);
	}

	/** Starts over with the first page of a list kept on the device. */
	synchronized boolean Local(JSONArray all) {
		mAction = null;
		mLocal = all;
		return Start(1);
	}

	/** Asks for the next page; false before any request, at the end or while one runs. */
	synchronized boolean RequestMore() {
		if ((mAction == null && mLocal == null) || mEnd || mRunning) {
			return false;
		}
		return Start(mPage + 1);
	}

	/** Asks again for the first page of the last request; false before any request. */
	synchronized boolean Refresh() {
		return (mAction != null || mLocal != null) && Start(1);
	}

	synchronized void Cancel() {
		if (mRunning) {
			mPage--;
		}
		mGeneration++;
		mCancels++;
		mRunning = false;
	}

	private boolean Start(final int page) {
		final int generation = ++mGeneration;
		final String action = mAction;
		final Object[] params = mParams;
		final JSONArray local = mLocal;
		final boolean paging = mPaging;
		mPage = page;
		mRunning = true;
		CMEngine.Run(new Runnable() {
			@Override
			public void run() {
				JSONObject data;
				if (local != null) {
					data = Slice(local, page);
				} else if (CMEngine.IsOffline()) {
					data = CMEngine.Result(IMCommon.TResult.ENotSupportOffline);
				} else if (!paging) {
					data = CMEngine.Call(action, params);
				} else {
					Object[] p = new Object[params.length + 4];
					System.arraycopy(params, 0, p, 0, params.length);
					p[params.length] = "page";
					p[params.length + 1] = page;
					p[params.length + 2] = "size";
					p[params.length + 3] = PAGE_SIZE;
					data = CMEngine.Call(action, p);
				}
				final int result = data.optInt("result", IMCommon.TResult.EUnknownError);
				final JSONObject reply = data;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Apply(generation, page, paging, result, reply);
					}
				});
			}
		});
		return true;
	}

	private synchronized void Apply(int generation, int page, boolean paging, int result, JSONObject data) {
		if (generation != mGeneration) {
			return;
		}
		mRunning = false;
		if (result == IMCommon.TResult.ESuccess || result == IMCommon.TResult.ENothing) {
			mRefresh = page == 1;
			if (mRefresh) {
				mItems.clear();
				mHead.clear();
				Add(mHead, data.optJSONArray("head"));
			}
			Add(mItems, data.optJSONArray("items"));
			mItem = data.optJSONObject("item");
			mEnd = result == IMCommon.TResult.ENothing || !paging || data.optBoolean("end", true);
			if (mRefresh && mItems.isEmpty() && mHead.isEmpty() && mItem == null) {
				result = IMCommon.TResult.ENothing;
			}
		} else {
			// Nothing changes; a failed next page can be asked for again.
			mRefresh = false;
			mPage = page - 1;
		}
		mDone.OnDone(result);
	}

	private static void Add(ArrayList<JSONObject> to, JSONArray from) {
		for (int i = 0; from != null && i < from.length(); i++) {
			to.add(from.optJSONObject(i));
		}
	}

	/** Posts a request to the server; offline, answers ENotSupportOffline without asking. */
	static void Post(String action, final CMEngine.Reply reply, Object... params) {
		if (!CMEngine.IsOffline()) {
			CMEngine.Post(action, reply, params);
			return;
		}
		CMEngine.Run(new Runnable() {
			@Override
			public void run() {
				reply.OnReply(IMCommon.TResult.ENotSupportOffline, CMEngine.Result(IMCommon.TResult.ENotSupportOffline));
			}
		});
	}

	/**
	 * Posts a request that is no list request (a post, a like); reply hears the answer on the main
	 * thread unless Cancel() came first. A running list request goes on.
	 */
	synchronized void Send(String action, final CMEngine.Reply reply, Object... params) {
		final int cancels = mCancels;
		Post(action, new CMEngine.Reply() {
			@Override
			public void OnReply(final int nResult, final JSONObject data) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						synchronized (CMContentList.this) {
							if (cancels == mCancels) {
								reply.OnReply(nResult, data);
							}
						}
					}
				});
			}
		}, params);
	}

	/** One page of a list kept on the device, in the form the server answers. */
	static JSONObject Slice(JSONArray all, int page) {
		JSONArray items = new JSONArray();
		int start = (page - 1) * PAGE_SIZE;
		for (int i = start; i < all.length() && i < start + PAGE_SIZE; i++) {
			items.put(all.opt(i));
		}
		JSONObject data = CMEngine.Result(all.length() == 0 ? IMCommon.TResult.ENothing : IMCommon.TResult.ESuccess);
		try {
			data.put("items", items).put("end", start + PAGE_SIZE >= all.length());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return data;
	}

	synchronized int size() {
		return mItems.size();
	}

	/** The item at index, or null past the end. */
	synchronized JSONObject get(int index) {
		return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
	}

	/** Fills item from the entry at index; false past the end. */
	synchronized boolean get(int index, Object item) {
		JSONObject o = get(index);
		Fill(item, o);
		return o != null;
	}

	synchronized boolean Remove(int index) {
		if (index < 0 || index >= mItems.size()) {
			return false;
		}
		mItems.remove(index);
		return true;
	}

	/** The answer's single item, or null before one arrived. */
	synchronized JSONObject Item() {
		return mItem;
	}

	synchronized void SetPaging(boolean paging) {
		mPaging = paging;
	}

	synchronized int head_size() {
		return mHead.size();
	}

	synchronized JSONObject head_get(int index) {
		return index >= 0 && index < mHead.size() ? mHead.get(index) : null;
	}

	/** Replaces the item (list or head) whose key field equals that of item; false if none. */
	synchronized boolean Replace(String key, JSONObject item) {
		boolean found = false;
		for (ArrayList<JSONObject> list : new ArrayList[] { mItems, mHead }) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).optString(key).equals(item.optString(key))) {
					list.set(i, item);
					found = true;
				}
			}
		}
		return found;
	}

	/** Puts item at index of the list; false past its end. */
	synchronized boolean Set(int index, JSONObject item) {
		if (index < 0 || index >= mItems.size()) {
			return false;
		}
		mItems.set(index, item);
		return true;
	}

	/** The first item (list or head) whose field key has value, or null. */
	synchronized JSONObject Find(String key, String value) {
		for (ArrayList<JSONObject> list : new ArrayList[] { mItems, mHead }) {
			for (JSONObject o : list) {
				if (o.optString(key).equals(value)) {
					return o;
				}
			}
		}
		return null;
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

	/** The file name in the folder of the user logged in: what the device keeps for one user only. */
	static String UserFile(String name) {
		return CMSettings.GetInstance().GetUserName() + "/" + name;
	}

	/** A JSON array kept in the app's files dir under name; empty if there is none. */
	static JSONArray Load(String name) {
		File f = new File(CMEngine.App().getFilesDir(), name);
		if (!f.exists()) {
			return new JSONArray();
		}
		try (InputStream in = new FileInputStream(f)) {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			return new JSONArray(buf.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			return new JSONArray();
		}
	}

	/** Writes a JSON array to the app's files dir under name; false if it cannot be written. */
	static boolean Save(String name, JSONArray a) {
		File f = new File(CMEngine.App().getFilesDir(), name);
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			out.write(a.toString().getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			return false;
		}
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
