package com.talnelia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnelia.db.DBManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the server replacement once per test JVM, points the store's setting at it, and helps tests wait. */
public final class TestServer {
	private static StubServer sServer;

	private TestServer() {
	}

	/** Starts the server (once), writes bookstore.cfg and forgets the last test's database. */
	public static synchronized StubServer Start() throws IOException, ReflectiveOperationException {
		if (sServer == null) {
			sServer = StubServer.start(0);
		}
		try (FileWriter w = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "bookstore.cfg"))) {
			w.write("server=" + sServer.url() + "\n");
		}
		Field f = DBManager.class.getDeclaredField("instances");
		f.setAccessible(true);
		f.set(null, null);
		return sServer;
	}

	/** enc as the learning app computes it: MD5(user + "apabi_usp" + today), hex. */
	public static String Enc(String user) throws Exception {
		String s = user + "apabi_usp" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/** Runs the main looper until the condition holds (work runs on worker threads). */
	public static void Await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The texts of the visible TextViews (buttons too) under a view. */
	public static List<String> Texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(Texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	public static List<String> Texts(Activity a) {
		return Texts(a.getWindow().getDecorView());
	}
}
