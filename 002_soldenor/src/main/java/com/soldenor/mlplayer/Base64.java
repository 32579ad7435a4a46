package com.soldenor.mlplayer;

/**
 * Base64 decoding of a string (standard alphabet; '=' padding and whitespace ignored), as
 * CMGlobal.convertHexString needs it.
 */
public class Base64 {

	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
