package com.talnelia.util;

public class StringUtil {
	/** src with every c replaced by with. */
	public static String replace(String src, char c, String with) {
		return src.replace(String.valueOf(c), with);
	}
}
