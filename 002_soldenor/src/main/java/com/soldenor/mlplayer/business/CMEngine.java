package com.soldenor.mlplayer.business;

import android.app.Application;
import android.util.Log;

import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.zydx.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The engine's shared part, in place of the native library: the server address (read from
 * mlplayer.cfg in the data dir, which CMGlobal.CopyRawFile copies from res/raw), the session id,
 * the worker thread and the JSON-over-HTTP request. Business classes run their requests on the
 * worker and report through their own callback(ref, what, arg1, arg2) and main-looper Handler.
 */
public final class CMEngine {
	private static final String TAG = "CMEngine";

	/** Answer of a request, on the worker thread: the result code (IMCommon.TResult) and the reply. */
	public interface Reply {
		void OnReply(int nResult, JSONObject data);
	}

	private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();
	private static volatile String sSid = "";
	private static volatile boolean sOffline = false;

	private CMEngine() {
	}

	/** The application, which CMMPlayer keeps in CMGlobal.mApp when it starts. */
	public static Application App() {
		return CMGlobal.mApp;
	}

	/** The server address from mlplayer.cfg: the copy in the data dir, else the raw resource. */
	public static String Server() {
		Properties p = new Properties();
		File f = new File(App().getFilesDir(), "mlplayer.cfg");
		try (InputStream in = f.exists() ? new FileInputStream(f)
				: App().getResources().openRawResource(R.raw.mlplayer)) {
			p.load(in);
		} catch (IOException e) {
			Log.e(TAG, "no mlplayer.cfg", e);
		}
		return p.getProperty("server", "");
	}

	public static String Sid() {
		return sSid;
	}

	public static void SetSid(String sid) {
		sSid = sid == null ? "" : sid;
	}

	public static boolean IsOffline() {
		return sOffline;
	}

	public static void SetOffline(boolean offline) {
		sOffline = offline;
	}

	/** Runs a task on the engine's worker thread. */
	public static void Run(Runnable task) {
		sWorker.execute(task);
	}

	/** Calls an action on the worker and hands the answer to reply there. */
	public static void Post(final String action, final Reply reply, final Object... params) {
		Run(new Runnable() {
			@Override
			public void run() {
				JSONObject data = Call(action, params);
				reply.OnReply(data.optInt("result", IMCommon.TResult.EUnknownError), data);
			}
		});
	}

	/**
	 * Calls an action now (on the caller's thread): POST /api/ACTION with the session id and the
	 * name/value pairs as a form. The answer always holds "result"; a network failure gives
	 * ENetDisconnect, an answer that is no JSON EProtocolFormatError.
	 */
	public static JSONObject Call(String action, Object... params) {
		return Send(Server() + "/api/" + action, Form(params), null);
	}

	/**
	 * Like Call, but the request body is the given bytes (a file being uploaded) and the session
	 * id and the pairs go in the query string.
	 */
	public static JSONObject Upload(String action, byte[] body, Object... params) {
		return Send(Server() + "/api/" + action + "?" + Form(params), null, body);
	}

	private static String Form(Object... params) {
		StringBuilder form = new StringBuilder("sid=").append(Encode(sSid));
		for (int i = 0; i + 1 < params.length; i += 2) {
			form.append('&').append(params[i]).append('=').append(Encode(String.valueOf(params[i + 1])));
		}
		return form.toString();
	}

	private static JSONObject Send(String url, String form, byte[] body) {
		String sid = sSid; // the session this request goes with
		try {
			byte[] answer = body != null ? Fetch(url, body, "application/octet-stream")
					: Fetch(url, form.getBytes("UTF-8"));
			JSONObject reply = new JSONObject(new String(answer, "UTF-8"));
			Kicked(reply.optInt("result"), sid);
			return reply;
		} catch (IOException e) {
			Log.w(TAG, url + ": " + e);
			return Result(IMCommon.TResult.ENetDisconnect);
		} catch (JSONException e) {
			return Result(IMCommon.TResult.EProtocolFormatError);
		}
	}

	/**
	 * EKicked for the session in use (the user logged in elsewhere): the session is dropped and
	 * the app told once (CMGlobal.KickOut asks the user to log in again). An answer for a session
	 * no longer in use (a request still on its way when the user logged in again) ends nothing.
	 */
	private static synchronized void Kicked(int nResult, String sid) {
		if (nResult == IMCommon.TResult.EKicked && sSid.length() > 0 && sSid.equals(sid)) {
			sSid = "";
			CMGlobal.getInstance().KickOut();
		}
	}

	/** A server path ("/...") made absolute with the server address; anything else as it is. */
	public static String Url(String path) {
		return path != null && path.startsWith("/") ? Server() + path : path;
	}

	/** The directory of what the engine caches for the screens (emptied by CMGeneral.ClearCache). */
	public static File CacheDir() {
		File dir = new File(App().getCacheDir(), "engine");
		dir.mkdirs();
		return dir;
	}

	/** GETs (post == null) or POSTs a form to a URL and returns the body. */
	public static byte[] Fetch(String url, byte[] post) throws IOException {
		return Fetch(url, post, "application/x-www-form-urlencoded");
	}

	private static byte[] Fetch(String url, byte[] post, String type) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setConnectTimeout(10000);
			c.setReadTimeout(30000);
			if (post != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", type);
				try (OutputStream out = c.getOutputStream()) {
					out.write(post);
				}
			}
			if (c.getResponseCode() != 200) {
				throw new IOException("HTTP " + c.getResponseCode() + " " + url);
			}
			try (InputStream in = c.getInputStream()) {
				return ReadAll(in);
			}
		} finally {
			c.disconnect();
		}
	}

	/** The whole content of a file. */
	public static byte[] Read(File f) throws IOException {
		try (FileInputStream in = new FileInputStream(f)) {
			return ReadAll(in);
		}
	}

	private static byte[] ReadAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	public static JSONObject Result(int nResult) {
		try {
			return new JSONObject().put("result", nResult);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String Encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
