/*
 * Posts an answer to a question and reports the result once, on the main thread. A picture, if
 * given, is read from a local file and sent as base64. One shared instance holds a single listener
 * set with SetListener. AnswerQuestion does the file read and the server call on the engine's
 * worker through a CMQuizTask that reports every request, and the handler passes message 3 to
 * OnRequestFinish.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/** Sends answers to questions, with an optional picture (a local file); the result goes to OnRequestFinish. */
public class CMQuestionUpload {
	private static final String TAG = "CMQuestionUpload-Java";
	private static CMQuestionUpload gInstance = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				if (m_pListener != null) {
					m_pListener.OnRequestFinish(msg.arg1);
				}
			} else {
				Log.e(TAG, "[ CMQuestionUpload handleMessage ] Unknown type: " + msg.what);
			}
		}
	};

	private final WeakReference<CMQuestionUpload> mRef = new WeakReference<>(this);
	/**
	 * With false, each answer sent reports, even while an earlier one is still on its way.
	 */
	private final CMQuizTask mTask = new CMQuizTask(false);
	protected IMCommon.IMSimpleResultListener m_pListener = null;

	private CMQuestionUpload() {
	}

	/**
	 * Synchronized so that concurrent first calls still create one instance; every caller shares
	 * its listener, so the last SetListener wins.
	 */
	public static synchronized CMQuestionUpload GetInstance() {
		if (gInstance == null) {
			gInstance = new CMQuestionUpload();
		}
		return gInstance;
	}

	public void SetListener(IMCommon.IMSimpleResultListener pListener) {
		m_pListener = pListener;
	}

	/** Answers a question: anonymous 1/0, the text, and a picture path or "". */
	public boolean AnswerQuestion(final String questionId, final int anonymous, final String content, final String imgPath) {
		return mTask.Start(new CMQuizTask.Work() {
			@Override
			public JSONObject Run() {
				String image = "";
				// A null or empty path sends image as ""; a file that cannot be read ends the
				// request with EUnknownError before any server call.
				if (imgPath != null && imgPath.length() > 0) {
					try {
						image = Base64File(imgPath);
					} catch (IOException e) {
						Log.w(TAG, "picture not sent: " + e);
						return CMEngine.Result(IMCommon.TResult.EUnknownError);
					}
				}
				return CMEngine.IsOffline() ? CMEngine.Result(IMCommon.TResult.ENotSupportOffline)
						: CMEngine.Call("qa_answer", "qid", questionId, "anonymous", anonymous, "answer", content, "image", image);
			}
		}, new CMQuizTask.Done() {
			@Override
			public void Finish(int nResult, JSONObject data) {
				callback(mRef, 3, nResult, 0);
			}
		});
	}

	/** A file as base64, the form in which the server takes pictures ("image"). */
	static String Base64File(String path) throws IOException {
		File f = new File(path);
		byte[] b = new byte[(int) f.length()];
		try (InputStream in = new FileInputStream(f)) {
			int n = 0;
			// read may return fewer bytes than asked, so the loop keeps filling the rest of the
			// buffer until it is full or the stream reports its end with -1.
			while (n < b.length) {
				int r = in.read(b, n, b.length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
		}
		// NO_WRAP keeps the whole encoding on one line, with no line breaks inside it.
		return Base64.encodeToString(b, Base64.NO_WRAP);
	}

	private static void callback(Object ref, int what, int arg1, int arg2) {
		CMQuestionUpload pObj = ((WeakReference<CMQuestionUpload>) ref).get();
		if (null == pObj) {
			Log.e(TAG, "CMQuestionUpload obj from callback is null");
			return;
		}
		Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
		pObj.mHandler.sendMessage(m);
	}
}
