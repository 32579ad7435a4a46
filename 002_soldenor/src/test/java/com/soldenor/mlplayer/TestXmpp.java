package com.soldenor.mlplayer;

import java.io.File;
import java.io.IOException;

/**
 * Starts the XMPP server of the chat tests (Debian's prosody, stubs/xmpp/start.sh: accounts and training rooms
 * from the server replacement's seed) once per test JVM, on the port the server replacement announces (xmpp.port).
 */
public final class TestXmpp {
	private static boolean sStarted;

	private TestXmpp() {
	}

	public static synchronized void Start() throws IOException, InterruptedException {
		if (sStarted) {
			return;
		}
		Process p = new ProcessBuilder("bash", new File("../stubs/xmpp/start.sh").getAbsolutePath(), "target/xmpp",
				System.getProperty("xmpp.port", "15222")).inheritIO().start();
		if (p.waitFor() != 0) {
			throw new IOException("prosody did not start (is Debian's prosody installed?)");
		}
		// the chat connections trust the server's self-signed certificate
		System.setProperty("javax.net.ssl.trustStore", new File("target/xmpp/certs/trust.p12").getAbsolutePath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		sStarted = true;
	}
}
