package com.soldenor.mlplayer.business;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The download queue, kept on the device (dld/download.json in the files dir). Each entry is a
 * course with the coursewares marked for download. One course downloads at a time on the queue's
 * own thread: each courseware's package is fetched from the server and unpacked to
 * files/dld/download/<courseware id>/, where its entry file is opened offline. Status: 1
 * downloading, 2 not running, 3 complete, 4 failed (started again like 2).
 */
public class CMCourseDownload {
	private static final String FILE = "dld/download.json";

	private static CMCourseDownload sInstance = null;

	private final ArrayList<JSONObject> mQueue = new ArrayList<JSONObject>();
	private final ExecutorService mThread = Executors.newSingleThreadExecutor();
	/** The entry downloading now, or null. */
	private JSONObject mActive = null;
	/** Raised by Start and Stop; a download that sees another value stops. */
	private int mToken = 0;

	public static synchronized CMCourseDownload GetInstance() {
		if (sInstance == null) {
			sInstance = new CMCourseDownload();
		}
		return sInstance;
	}

	private CMCourseDownload() {
		JSONArray all = CMContentList.Load(FILE);
		for (int i = 0; i < all.length(); i++) {
			mQueue.add(all.optJSONObject(i));
		}
	}

	public synchronized int GetItemCount() {
		return mQueue.size();
	}

	/** Fills info with the course and its queued coursewares. */
	public synchronized boolean GetItem(int index, CMCourseInfo info) {
		if (index < 0 || index >= mQueue.size()) {
			return false;
		}
		try {
			info.Set(mQueue.get(index).optJSONObject("course"), new JSONArray(mQueue.get(index).optJSONArray("wares").toString()), 1);
		} catch (JSONException e) {
			return false;
		}
		return true;
	}

	/**
	 * Queues the coursewares of info marked with SetCoursewareFlag(i, 1) and returns the course's
	 * index in the queue (a course queued before keeps its index and gains the new coursewares),
	 * or -1 when none is marked or the queue cannot be stored. Downloading starts when none runs.
	 */
	public synchronized int Append(CMCourseInfo info) {
		JSONArray wares = new JSONArray();
		JSONObject course;
		synchronized (info) {
			course = info.mCourse;
			for (int i = 0; i < info.mWares.size(); i++) {
				if (info.mFlags.get(i) == 1) {
					wares.put(info.mWares.get(i));
				}
			}
		}
		if (course == null || wares.length() == 0) {
			return -1;
		}
		int index = Find(course.optString("id"));
		try {
			if (index < 0) {
				mQueue.add(new JSONObject().put("course", course).put("wares", new JSONArray()));
				index = mQueue.size() - 1;
			}
			JSONArray queued = mQueue.get(index).getJSONArray("wares");
			for (int i = 0; i < wares.length(); i++) {
				if (Ware(queued, wares.getJSONObject(i).optString("id")) == null) {
					queued.put(new JSONObject(wares.getJSONObject(i).toString()).put("percent", 0));
				}
			}
			mQueue.get(index).put("wait", true);
		} catch (JSONException e) {
			return -1;
		}
		if (!Save()) {
			return -1;
		}
		if (mActive == null) {
			Start(index);
		}
		return index;
	}

	/** Removes a course from the queue with its unpacked files. */
	public synchronized void Delete(int index) {
		if (index < 0 || index >= mQueue.size()) {
			return;
		}
		if (mQueue.get(index) == mActive) {
			Stop();
		}
		JSONArray wares = mQueue.get(index).optJSONArray("wares");
		for (int i = 0; i < wares.length(); i++) {
			Remove(Dir(wares.optJSONObject(i).optString("id")));
		}
		mQueue.remove(index);
		Save();
	}

	/** Downloads the course's missing coursewares; false if it is complete. Stops any other. */
	public synchronized boolean Start(int index) {
		if (index < 0 || index >= mQueue.size() || Status(index) == 3) {
			return false;
		}
		final JSONObject entry = mQueue.get(index);
		final int token = ++mToken;
		mActive = entry;
		entry.remove("failed");
		entry.remove("wait");
		mThread.execute(new Runnable() {
			@Override
			public void run() {
				Download(entry, token);
			}
		});
		return true;
	}

	/** Stops the course downloading now; its finished coursewares stay. */
	public synchronized void Stop() {
		if (mActive != null) {
			mActive.remove("wait");
		}
		mToken++;
		mActive = null;
	}

	public synchronized int Status(int index) {
		JSONObject entry = mQueue.get(index);
		if (entry == mActive) {
			return 1;
		}
		if (Percent(entry) == 100) {
			return 3;
		}
		return entry.optBoolean("failed") ? 4 : 2;
	}

	/** The course's progress, as a percentage of its coursewares. */
	public synchronized String GetStatusText(int index) {
		return Percent(mQueue.get(index)) + "%";
	}

	/** A courseware's progress; "" while it waits for its turn. */
	public synchronized String GetStatusText(int index, int ware) {
		JSONObject w = mQueue.get(index).optJSONArray("wares").optJSONObject(ware);
		return w.optInt("percent") == 0 && !w.optBoolean("active") ? "" : w.optInt("percent") + "%";
	}

	public synchronized boolean isComplete(int index, int ware) {
		return mQueue.get(index).optJSONArray("wares").optJSONObject(ware).optBoolean("decompressed");
	}

	/** On the queue's thread: fetches and unpacks each courseware of entry not yet unpacked. */
	private void Download(JSONObject entry, int token) {
		JSONArray wares = entry.optJSONArray("wares");
		boolean ok = true;
		for (int i = 0; ok; i++) {
			JSONObject w;
			synchronized (this) {
				if (i >= wares.length()) {
					break;
				}
				w = wares.optJSONObject(i);
				if (token != mToken || w.optBoolean("decompressed")) {
					continue;
				}
				Put(w, "active", true);
			}
			ok = Fetch(w, token);
			synchronized (this) {
				w.remove("active");
				if (ok && token == mToken) {
					Put(w, "decompressed", true);
					Put(w, "localfilepath", new File(Dir(w.optString("id")), w.optString("entryfilepath")).getPath());
				} else if (token == mToken) {
					Put(w, "percent", 0);
				}
			}
		}
		synchronized (this) {
			if (token != mToken) {
				return;
			}
			mActive = null;
			if (!ok) {
				Put(entry, "failed", true);
			}
			Save();
			for (int i = 0; i < mQueue.size(); i++) {
				if (mQueue.get(i).optBoolean("wait") && Start(i)) {
					break;
				}
			}
		}
	}

	/** Fetches one courseware's package with progress and unpacks it; false on failure or stop. */
	private boolean Fetch(JSONObject w, int token) {
		File dir = Dir(w.optString("id"));
		File zip = new File(dir.getParentFile(), w.optString("id") + ".zip");
		dir.getParentFile().mkdirs();
		try {
			String url = w.optString("downloadurl");
			url = (url.startsWith("/") ? CMEngine.Server() + url : url)
					+ (url.contains("?") ? "&" : "?") + "sid=" + CMEngine.Encode(CMEngine.Sid());
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(30000);
			if (c.getResponseCode() != 200) {
				c.disconnect();
				return false;
			}
			long total = c.getContentLength();
			long done = 0;
			try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(zip)) {
				byte[] b = new byte[8192];
				for (int n; (n = in.read(b)) > 0;) {
					out.write(b, 0, n);
					done += n;
					synchronized (this) {
						if (token != mToken) {
							return false;
						}
						// the last percent is reached once the package is unpacked
						Put(w, "percent", total > 0 ? (int) Math.min(99, done * 100 / total) : 50);
					}
				}
			}
			Remove(dir);
			try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
				byte[] b = new byte[8192];
				String root = dir.getCanonicalPath() + File.separator;
				for (ZipEntry e; (e = in.getNextEntry()) != null;) {
					File f = new File(dir, e.getName());
					if (!(f.getCanonicalPath() + File.separator).startsWith(root)) {
						return false;
					}
					synchronized (this) {
						if (token != mToken) {
							return false;
						}
					}
					if (e.isDirectory()) {
						f.mkdirs();
						continue;
					}
					f.getParentFile().mkdirs();
					try (OutputStream out = new FileOutputStream(f)) {
						for (int n; (n = in.read(b)) > 0;) {
							out.write(b, 0, n);
						}
					}
				}
			}
			synchronized (this) {
				Put(w, "percent", 100);
			}
			return new File(dir, w.optString("entryfilepath")).exists();
		} catch (IOException e) {
			return false;
		} finally {
			zip.delete();
		}
	}

	private int Find(String courseId) {
		for (int i = 0; i < mQueue.size(); i++) {
			if (mQueue.get(i).optJSONObject("course").optString("id").equals(courseId)) {
				return i;
			}
		}
		return -1;
	}

	private static JSONObject Ware(JSONArray wares, String id) {
		for (int i = 0; i < wares.length(); i++) {
			if (wares.optJSONObject(i).optString("id").equals(id)) {
				return wares.optJSONObject(i);
			}
		}
		return null;
	}

	private static int Percent(JSONObject entry) {
		JSONArray wares = entry.optJSONArray("wares");
		int sum = 0;
		for (int i = 0; i < wares.length(); i++) {
			sum += wares.optJSONObject(i).optBoolean("decompressed") ? 100 : wares.optJSONObject(i).optInt("percent");
		}
		return wares.length() == 0 ? 0 : sum / wares.length();
	}

	private static File Dir(String wareId) {
		return new File(CMEngine.App().getFilesDir(), "dld/download/" + wareId);
	}

	private static void Remove(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			Remove(children[i]);
		}
		f.delete();
	}

	private static void Put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean Save() {
		JSONArray all = new JSONArray();
		for (JSONObject entry : mQueue) {
			all.put(entry);
		}
		return CMContentList.Save(FILE, all);
	}
}
