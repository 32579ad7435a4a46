/*
 * Splits each of the digest's 16 bytes into two nibbles, high first, so the result always has 32
 * characters and keeps leading zeros.
 */
package com.soldenor.mlplayer;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string (its UTF-8 bytes) as 32 lower-case hex digits.
 */
public class MD5 {

	public String getMD5ofStr(String in) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(in.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Masking after the shift drops the sign bits of negative bytes: byte 0xA5 (-91)
				// shifts to -6, masks to 10 and gives "a", then its low nibble gives "5".
				sb.append(Character.forDigit((b >> 4) & 0xF, 16));
				sb.append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms must support MD5 and UTF-8, so these catches only rethrow as
			// unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
