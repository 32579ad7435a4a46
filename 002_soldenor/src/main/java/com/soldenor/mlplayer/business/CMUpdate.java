/*
 * Runs the version check and the download on CMEngine's worker: it sends the installed versionName
 * to the update action and writes the returned package over any earlier file. A sequence number
 * shared by Update, Download and Cancel marks the current run, and each Update or Cancel raises
 * it. A run whose number is stale stops copying and posts no finish, and Cancel also drops
 * progress and finish messages already queued.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's own update: Update asks the server for a newer package and downloads it to
 * files/update/update.apk (GetPathName), reporting progress 0..100 (what 1) and the finish
 * (what 2; 4 when there is no newer version) on the main thread.
 */
public class CMUpdate {
	private static final String TAG = "CMUpdate-Java";

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				if (m_pListener != null) {
					m_pListener.OnUpdateDataProgress(msg.arg1);
				}
				break;
			}
			case 2: {
				if (m_pListener != null) {
					m_pListener.OnUpdateDataFinish(msg.arg1);
				}
				break;
			}
			default: {
				Log.e(TAG, "[ CMUpdate handleMessage ] Unknown type: " + msg.what);
				break;
			}
			}
		}
	};

	private final WeakReference<CMUpdate> mRef = new WeakReference<CMUpdate>(this);
	private IMCommon.IMUpdateDataListener m_pListener = null;
	/**
	 * Volatile because the worker reads it while the main thread raises it.
	 */
	private volatile int mSeq = 0;

	public CMUpdate(IMCommon.IMUpdateDataListener pListener) {
		m_pListener = pListener;
	}

	public boolean Update() {
		// This run's number; the worker compares it with mSeq to tell whether it is still current.
		final int seq = ++mSeq;
		CMEngine.Run(new Runnable() {
			@Override
			public void run() {
				String version = "";
				try {
					version = CMEngine.App().getPackageManager()
							.getPackageInfo(CMEngine.App().getPackageName(), 0).versionName;
				} catch (Exception e) {
					Log.w(TAG, e);
				}
				JSONObject data = CMEngine.Call("update", "version", version == null ? "" : version);
				// A reply without a result counts as EUnknownError.
				int nResult = data.optInt("result", IMCommon.TResult.EUnknownError);
				String url = data.optString("url");
				// Success without a url means there is no newer version, so the finish carries
				// ENothing.
				if (nResult == IMCommon.TResult.ESuccess && url.length() == 0) {
					nResult = IMCommon.TResult.ENothing;
				} else if (nResult == IMCommon.TResult.ESuccess) {
					nResult = Download(CMEngine.Url(url), seq);
				}
				// A stale run posts no finish.
				if (seq == mSeq) {
					callback(mRef, 2, nResult, 0);
				}
			}
		});
		return true;
	}

	private int Download(String url, int seq) {
		File f = new File(GetPathName());
		// Creates files/update before the file is opened for writing.
		f.getParentFile().mkdirs();
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 is reported as ENetDisconnect.
			if (c.getResponseCode() != 200) {
				return IMCommon.TResult.ENetDisconnect;
			}
			// The length is -1 when unknown; progress then stays at 0.
			long total = c.getContentLength();
			InputStream in = c.getInputStream();
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(f);
				byte[] b = new byte[8192];
				long done = 0;
				int last = -1;
				// Stops at the end of the stream or as soon as a newer Update or Cancel raises
				// mSeq.
				for (int n; (n = in.read(b)) > 0 && seq == mSeq;) {
					out.write(b, 0, n);
					done += n;
					// The long arithmetic keeps done * 100 from overflowing: 4,096,000 of
					// 8,192,000 bytes gives 50.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					// Posts only when the percent changes, so a known length yields at most 101
					// progress messages.
					if (percent != last) {
						last = percent;
						callback(mRef, 1, percent, 0);
					}
				}
			} finally {
				if (out != null) {
					out.close();
				}
				in.close();
			}
			return IMCommon.TResult.ESuccess;
		} catch (IOException e) {
			Log.w(TAG, url + ": " + e);
			return IMCommon.TResult.ENetDisconnect;
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}

	/** Stops a running update; it reports nothing more. */
	public void Cancel() {
		mSeq++;
		mHandler.removeMessages(1);
		mHandler.removeMessages(2);
	}

	/** Where the downloaded package is. */
	public String GetPathName() {
		return new File(CMEngine.App().getFilesDir(), "update/update.apk").getPath();
	}

	// called from the worker thread; forwards the event to the main thread
	private static void callback(Object ref, int type, int status, int updatemsg) {
		CMUpdate pObj = (CMUpdate) ((WeakReference) ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMUpdate obj from callback is null");
		} else {
			Message m = pObj.mHandler.obtainMessage(type, status, updatemsg, null);
			pObj.mHandler.sendMessage(m);
		}
	}
}
