package com.soldenor.mlplayer.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.ui.WebImageCache;

/**
 * Picks a picture from the album or the camera for the caller (the head image): the host
 * BaseActivity hands the result back here, the picture is (with crop) cut to its centre square
 * of at most 300 px, written to a JPEG file, and the file's path reported.
 */
public class GetPictureUtils implements BaseActivity.OnFragmentResultListener {
	/** selectPicFinish codes */
	public static final int PIC_OK = 0;
	public static final int PIC_FAILED = -1;

	// not 2: CMMainUI takes request code 2 for itself
	private static final int REQUEST_ALBUM = 31;
	private static final int REQUEST_CAMERA = 32;
	private static final int CROP_SIDE = 300;

	public interface OnSelectPicFinishListener {
		void selectPicFinish(int code, String file);
	}

	private final Activity mActivity;
	private final OnSelectPicFinishListener mListener;
	private boolean mCrop;

	public GetPictureUtils(Activity activity, OnSelectPicFinishListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	public void getPicWithAlbum(boolean crop) {
		mCrop = crop;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		((BaseActivity) mActivity).startFragmentForResult(intent, REQUEST_ALBUM, this);
	}

	/** The camera app returns its small picture in the result's "data" extra. */
	public void getPicWithPhotograph(boolean crop) {
		mCrop = crop;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		((BaseActivity) mActivity).startFragmentForResult(intent, REQUEST_CAMERA, this);
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		Bitmap bmp = WebImageCache.getBitmapFromIntent(data, mActivity);
		if (bmp != null && mCrop) {
			int side = Math.min(bmp.getWidth(), bmp.getHeight());
			Bitmap square = Bitmap.createBitmap(bmp, (bmp.getWidth() - side) / 2,
					(bmp.getHeight() - side) / 2, side, side);
			if (side > CROP_SIDE) {
				square = Bitmap.createScaledBitmap(square, CROP_SIDE, CROP_SIDE, true);
			}
			bmp = square;
		}
		String file = WebImageCache.compressBitmap(bmp);
		mListener.selectPicFinish(file == null ? PIC_FAILED : PIC_OK, file);
	}
}
