package com.talnelia.util;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files: APP_ROOT (set by init from the app's own files dir) holds the database,
 * one folder per book (content, voucher, cover), the DRM work dir and a cache.
 */
public class PathUtil {
	public static File APP_ROOT;

	public static void init(Context context) {
		APP_ROOT = new File(context.getApplicationContext().getFilesDir(), "talnelia");
		APP_ROOT.mkdirs();
	}

	private static File dir(File dir) {
		dir.mkdirs();
		return dir;
	}

	/** A file in the book's folder, which is made when missing. */
	public static File bookDir(String bookId, String fileName) {
		return new File(dir(new File(new File(APP_ROOT, "books"), bookId)), fileName);
	}

	public static File workdir() {
		return dir(new File(APP_ROOT, "drm"));
	}

	public static File getCache() {
		return dir(new File(APP_ROOT, "cache"));
	}
}
