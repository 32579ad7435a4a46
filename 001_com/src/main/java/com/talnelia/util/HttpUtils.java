/*
 * Downloads and decodes one image over HTTP, waiting at most 10 seconds to connect and 10 seconds
 * to read.
 */
package com.talnelia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	/** Fetches a picture, decoded at 1/sampleSize of its size; null on any failure. */
	public static Bitmap getDataBitmap(String url, int sampleSize) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			// Any status other than 200 gives null; the finally block still disconnects.
			if (con.getResponseCode() != 200) {
				return null;
			}
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// A value below 1 counts as 1; a value of 4 decodes a picture a quarter as wide and a
			// quarter as high.
			opt.inSampleSize = Math.max(1, sampleSize);
			try (InputStream in = con.getInputStream()) {
				return BitmapFactory.decodeStream(in, null, opt);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
