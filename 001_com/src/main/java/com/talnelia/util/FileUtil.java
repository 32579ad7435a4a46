package com.talnelia.util;

public class FileUtil {
	/** The extension after the last dot of the file name, or null when it has none. */
	public static String getFileExt(String path) {
		if (path == null) {
			return null;
		}
		int dot = path.lastIndexOf('.');
		return dot < 0 || dot < path.lastIndexOf('/') ? null : path.substring(dot + 1);
	}
}
