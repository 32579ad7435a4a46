/* Stand-in for the reader and DRM SDK (plain stand-in; see com.founder.apabikit.ApabiKitScene). */
package com.founder.apabikit;

import android.content.Context;

import java.io.File;

public class ApabiKit {
	private static boolean loaded;
	static File appRoot;

	public static boolean isLibraryLoad() {
		return loaded;
	}

	public static boolean initialize(Context context, String root) {
		appRoot = new File(root);
		loaded = appRoot.isDirectory() || appRoot.mkdirs();
		return loaded;
	}
}
