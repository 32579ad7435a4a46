package com.soldenor.mlplayer.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TTrainSignInItem;
import com.soldenor.zydx.R;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Scans a training's sign-in QR code with the camera: preview frames are decoded (zxing) on a
 * worker thread until one holds a code, which signs the user in (TTrainSignInItem.SignInTrainByCode;
 * a toast tells the outcome). When the server names the sign-in the code belongs to, its id goes
 * back to the caller as extra "signId" with RESULT_OK (extras "mode" and "id" of the request are
 * handed back too); otherwise, and without the camera, the screen closes, cancelled.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		IMCommon.IMSimpleResultListener {
	/** The sign-in answers and what the user is told of them (as CMSignInfoFragment tells them). */
	private static final int[] RESULTS = { 0, -30, -31, -32, -33, -26, -14 };
	private static final int[] MESSAGES = { R.string.train_signin_success, R.string.train_signin_nostart,
			R.string.train_signin_end, R.string.train_signin_cancel, R.string.train_not_belong,
			R.string.train_not_exist, R.string.train_signin_repet };

	private static final int REQUEST_CAMERA = 1;

	private SurfaceView mPreview;
	private Camera mCamera;
	private boolean mHasSurface = false;
	private HandlerThread mDecodeThread;
	private Handler mDecodeHandler;
	private final Handler mMain = new Handler();
	private final MultiFormatReader mReader = new MultiFormatReader();
	private boolean mDone = false;
	private final TTrainSignInItem mSignIn = new TTrainSignInItem();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		mReader.setHints(hints);

		FrameLayout root = new FrameLayout(this);
		mPreview = new SurfaceView(this);
		mPreview.setId(R.id.preview_view);
		root.addView(mPreview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		TextView prompt = new TextView(this);
		prompt.setText(R.string.scan_prompt);
		prompt.setTextColor(0xFFFFFFFF);
		prompt.setGravity(Gravity.CENTER);
		root.addView(prompt, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(root);
		mPreview.getHolder().addCallback(this);

		if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
		if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			cannotScan();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mDecodeThread = new HandlerThread("decode");
		mDecodeThread.start();
		mDecodeHandler = new Handler(mDecodeThread.getLooper());
		openCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		mDecodeThread.quit();
		super.onPause();
	}

	private void openCamera() {
		if (mCamera != null || !mHasSurface || mDecodeHandler == null
				|| checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		try {
			mCamera = Camera.open();
			if (mCamera == null) {
				cannotScan();
				return;
			}
			mCamera.setPreviewDisplay(mPreview.getHolder());
			mCamera.startPreview();
			mCamera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			closeCamera();
			cannotScan();
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void cannotScan() {
		Toast.makeText(this, R.string.error_cannot_camera, Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		mDecodeHandler.post(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				mMain.post(new Runnable() {
					@Override
					public void run() {
						if (text != null) {
							found(text);
						} else if (mCamera != null) {
							mCamera.setOneShotPreviewCallback(CaptureActivity.this);
						}
					}
				});
			}
		});
	}

	/** The text of the QR code in a preview frame (NV21: its first width*height bytes are the luminance), or null. */
	String decode(byte[] data, int width, int height) {
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
					width, height, false);
			Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		} finally {
			mReader.reset();
		}
	}

	private void found(String text) {
		if (mDone) {
			return;
		}
		mDone = true;
		closeCamera();
		mSignIn.SetListener(null, this);
		mSignIn.SignInTrainByCode(text);
	}

	@Override
	public void OnRequestFinish(int result) {
		int message = R.string.networkerr;
		for (int i = 0; i < RESULTS.length; i++) {
			if (RESULTS[i] == result) {
				message = MESSAGES[i];
			}
		}
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		if (mSignIn.GetID() != null && mSignIn.GetID().length() > 0) {
			Intent data = new Intent();
			data.putExtra("signId", mSignIn.GetID());
			data.putExtra("mode", getIntent().getIntExtra("mode", 0));
			data.putExtra("id", getIntent().getStringExtra("id"));
			setResult(RESULT_OK, data);
		}
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
		closeCamera();
	}
}
