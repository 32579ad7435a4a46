package com.soldenor.mlplayer.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.soldenor.mlplayer.CMMainUI;

import java.io.File;

/**
 * Installs an APK file by handing the system installer's intent to the screen that asked
 * (CMMainUI starts it for a result). Safe to call from a worker thread: the listener is called on
 * the main thread.
 */
public class PackageUtils {
	/** showInstallMsg: the APK file is missing. */
	public static final int INSTALL_FAILED_NO_FILE = -1;

	public static void install(Context context, String apkPath,
			final CMMainUI.IMOnStartActivityListener listener) {
		final File apk = apkPath == null ? null : new File(apkPath);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (apk == null || !apk.isFile()) {
					listener.showInstallMsg(INSTALL_FAILED_NO_FILE);
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				listener.startToInstallActivity(intent);
			}
		});
	}
}
