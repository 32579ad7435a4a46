package com.soldenor.mlplayer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service of the course-ware tool (CMWeToolsFragment's download); CMGlobal.Exit stops it. It
 * holds no work of its own and offers no binding.
 */
public class CMWeService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}
}
