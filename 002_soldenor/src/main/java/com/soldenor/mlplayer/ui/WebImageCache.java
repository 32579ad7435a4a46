package com.soldenor.mlplayer.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads web images into image views through universal-image-loader (set up by CMMPlayer, with its
 * memory and disc caches), and the bitmap helpers of the picture uploads.
 */
public class WebImageCache {
	private static final String TAG = "WebImageCache";
	/** Longest side of a picture prepared for upload. */
	private static final int UPLOAD_SIDE = 1024;

	private static WebImageCache sInstance;

	/** Told when a load started with a listener ends. */
	public interface ImageLoadingCancellListener {
		/** The load has ended: loaded, failed or cancelled. */
		void cancelLoading();

		/** The image was loaded and is shown (called before cancelLoading). */
		void LoadingCachefinish();
	}

	public static synchronized WebImageCache getInstance() {
		if (sInstance == null) {
			sInstance = new WebImageCache();
		}
		return sInstance;
	}

	private DisplayImageOptions options(int defaultRes) {
		DisplayImageOptions.Builder b = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true);
		if (defaultRes != 0) {
			b.showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes)
					.showImageOnFail(defaultRes);
		}
		return b.build();
	}

	/** Shows url in v; defaultRes (0 = none) while loading, on failure and when url is empty. */
	public void loadBitmap(ImageView v, String url, int defaultRes) {
		loadBitmap(v, url, defaultRes, null);
	}

	public void loadBitmap(ImageView v, String url, int defaultRes,
			final ImageLoadingCancellListener l) {
		if (v == null) {
			return;
		}
		if (url == null || url.trim().length() == 0) {
			ImageLoader.getInstance().cancelDisplayTask(v);
			if (defaultRes != 0) {
				v.setImageResource(defaultRes);
			}
			if (l != null) {
				l.cancelLoading();
			}
			return;
		}
		if (l == null) {
			ImageLoader.getInstance().displayImage(url, v, options(defaultRes));
			return;
		}
		ImageLoader.getInstance().displayImage(url, v, options(defaultRes),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String uri, View view, Bitmap image) {
						l.LoadingCachefinish();
						l.cancelLoading();
					}

					@Override
					public void onLoadingFailed(String uri, View view, FailReason reason) {
						l.cancelLoading();
					}

					@Override
					public void onLoadingCancelled(String uri, View view) {
						l.cancelLoading();
					}
				});
	}

	/** The picture in a local file, scaled down so its longest side is at most 1024. */
	public static Bitmap getBitmapFromFile(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		o.inSampleSize = sampleSize(o.outWidth, o.outHeight);
		o.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, o);
	}

	/**
	 * The picture a gallery or camera returned: the bitmap in the extras ("data") or the content
	 * the intent points at.
	 */
	public static Bitmap getBitmapFromIntent(Intent data, Activity a) {
		if (data == null) {
			return null;
		}
		Bundle extras = data.getExtras();
		if (extras != null && extras.get("data") instanceof Bitmap) {
			return (Bitmap) extras.get("data");
		}
		Uri uri = data.getData();
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return getBitmapFromFile(uri.getPath());
		}
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			InputStream in = a.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, o);
			in.close();
			o.inSampleSize = sampleSize(o.outWidth, o.outHeight);
			o.inJustDecodeBounds = false;
			in = a.getContentResolver().openInputStream(uri);
			Bitmap b = BitmapFactory.decodeStream(in, null, o);
			in.close();
			return b;
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + uri, e);
			return null;
		}
	}

	/**
	 * Writes bmp as a JPEG into a new temporary file (on Android java.io.tmpdir is the app's cache
	 * dir) and returns its path, or null on failure.
	 */
	public static String compressBitmap(Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		File f = null;
		try {
			f = File.createTempFile("img", ".jpg");
			FileOutputStream out = new FileOutputStream(f);
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			return f.getPath();
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + f, e);
			return null;
		}
	}

	private static int sampleSize(int w, int h) {
		int n = 1;
		while (w / n > UPLOAD_SIDE || h / n > UPLOAD_SIDE) {
			n *= 2;
		}
		return n;
	}
}
