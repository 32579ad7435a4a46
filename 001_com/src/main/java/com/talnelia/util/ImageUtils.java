package com.talnelia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
	/** The picture in this file, or null when there is none. */
	public static Bitmap readBitmap(String path) {
		return new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
	}

	/** Saves the picture as JPEG; a null picture saves nothing. */
	public static void saveMyBitmap(String path, Bitmap bitmap) throws IOException {
		if (bitmap == null) {
			return;
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}
}
