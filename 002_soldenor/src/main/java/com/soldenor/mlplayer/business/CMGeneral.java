package com.soldenor.mlplayer.business;

import java.io.File;

/**
 * Engine-wide queries: the session's state, server addresses with the session id, the cache.
 */
public class CMGeneral {

	/**
	 * A server address ("/..." or one on the engine's server) with the session id added, so the
	 * server knows the user when a page or file is opened outside the engine. Other addresses
	 * stay as they are.
	 */
	public String FormatUrlBySID(String url) {
		if (url == null || url.length() == 0) {
			return url;
		}
		String abs = CMEngine.Url(url);
		String server = CMEngine.Server();
		if (server.length() == 0 || !abs.startsWith(server) || CMEngine.Sid().length() == 0) {
			return abs;
		}
		int hash = abs.indexOf('#');
		String tail = hash < 0 ? "" : abs.substring(hash);
		String head = hash < 0 ? abs : abs.substring(0, hash);
		return head + (head.indexOf('?') < 0 ? "?" : "&") + "sid=" + CMEngine.Encode(CMEngine.Sid()) + tail;
	}

	/** Whether the session is an offline one (logged in against the stored login). */
	public boolean IsOffline() {
		return CMEngine.IsOffline();
	}

	/** The password can be changed only at the server, so only while online. */
	public boolean ResetPasswordEnabled() {
		return !CMEngine.IsOffline();
	}

	/** Empties what the engine caches for the screens. */
	public boolean ClearCache() {
		return Delete(CMEngine.CacheDir());
	}

	private static boolean Delete(File dir) {
		boolean ok = true;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					ok &= Delete(f);
				}
				ok &= f.delete();
			}
		}
		return ok;
	}
}
