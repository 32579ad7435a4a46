// Stand-in for the Umeng update service's SDK (not available). There is no update service here:
// every check answers "no update" (status 1), or "not on Wi-Fi" (status 2) when checks are limited
// to Wi-Fi and the device is not on it, through the listener, after the call returns, on the main
// thread, so the splash screen moves on.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	public static final int STATUS_NO_UPDATE = 1;
	public static final int STATUS_NO_WIFI = 2;

	private static UmengUpdateListener sListener;
	private static UmengDialogButtonListener sDialogListener;
	private static boolean sOnlyWifi = true;
	private static boolean sAutoPopup = true;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		sAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		sListener = l;
	}

	public static void setDialogListener(UmengDialogButtonListener l) {
		sDialogListener = l;
	}

	/** Checks for an update; the listener set now hears the answer. */
	public static void update(Context context) {
		final UmengUpdateListener l = sListener;
		final int status = sOnlyWifi && !onWifi(context) ? STATUS_NO_WIFI : STATUS_NO_UPDATE;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onUpdateReturned(status, new UpdateResponse(false, null, null, null));
				}
			}
		});
	}

	private static boolean onWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Shows the update dialog for an answer that has an update; its buttons reach the dialog listener. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
		if (response == null || !response.hasUpdate) {
			return;
		}
		DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (sDialogListener != null) {
					sDialogListener.onClick(which);
				}
			}
		};
		new AlertDialog.Builder(context).setTitle(response.version).setMessage(response.updateLog)
				.setPositiveButton(android.R.string.ok, click)
				.setNegativeButton(android.R.string.cancel, click).show();
	}
}
