package com.soldenor.mlplayer.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Version codes of an APK file and of an installed package; 0 when there is none.
 */
public class PackageInfoUtils {

	public static int getApkVersionCode(Context context, String apkPath) {
		if (apkPath == null || !new File(apkPath).isFile()) {
			return 0;
		}
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		return info == null ? 0 : info.versionCode;
	}

	public static int getVersionCode(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
