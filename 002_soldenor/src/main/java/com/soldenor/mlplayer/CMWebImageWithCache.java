package com.soldenor.mlplayer;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.soldenor.mlplayer.business.IMCommon;

import java.util.HashSet;

/**
 * Web images for list rows that draw bitmaps themselves: getBitmap answers at once from the
 * cache, or starts the download (through universal-image-loader, with its disc cache) and
 * answers null (or the fallback); the listener hears OnFinish(0, id) when the image has arrived
 * (OnFinish(-1, id) when it could not be had), so the rows can be drawn again.
 */
public class CMWebImageWithCache {
	private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(64);

	private final IMCommon.IMGetImageListener mListener;
	private final HashSet<String> mLoading = new HashSet<String>();
	private int mNextId = 0;

	public CMWebImageWithCache(IMCommon.IMGetImageListener l) {
		mListener = l;
	}

	public Bitmap getBitmap(String url) {
		return getBitmap(url, null);
	}

	public Bitmap getBitmap(String url, Bitmap fallback) {
		if (url == null || url.length() == 0) {
			return fallback;
		}
		Bitmap b = sCache.get(url);
		if (b != null) {
			return b;
		}
		if (mLoading.add(url)) {
			final int id = ++mNextId;
			ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String uri, View view, Bitmap image) {
					mLoading.remove(uri);
					if (image != null) {
						sCache.put(uri, image);
					}
					if (mListener != null) {
						mListener.OnFinish(image != null ? 0 : -1, id);
					}
				}

				@Override
				public void onLoadingFailed(String uri, View view, FailReason reason) {
					mLoading.remove(uri);
					if (mListener != null) {
						mListener.OnFinish(-1, id);
					}
				}
			});
		}
		return fallback;
	}
}
