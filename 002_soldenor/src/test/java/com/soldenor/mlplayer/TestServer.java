package com.soldenor.mlplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import com.soldenor.mlplayer.business.CMEngine;

import stubserver.StubServer;

/** Starts the server replacement once per test JVM and points the app's mlplayer.cfg at it. */
public final class TestServer {
	private static StubServer sServer;

	private TestServer() {
	}

	public static synchronized StubServer Start() throws IOException {
		if (sServer == null) {
			sServer = StubServer.start(0);
		}
		CMEngine.SetOffline(false); // the engine's statics outlive a test: no offline login carries over
		try (FileWriter w = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mlplayer.cfg"))) {
			w.write("server=" + sServer.url() + "\n");
		}
		return sServer;
	}

	/** Runs the main looper until the condition holds (the engine answers from its worker thread). */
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

	/** Holds the engine's worker thread: what is asked of it waits until the latch given back counts down. */
	public static CountDownLatch HoldEngine() {
		CountDownLatch hold = new CountDownLatch(1);
		CMEngine.Run(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		return hold;
	}
}
