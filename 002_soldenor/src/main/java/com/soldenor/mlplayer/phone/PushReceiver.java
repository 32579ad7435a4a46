package com.soldenor.mlplayer.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMLaunchUI;

/**
 * Gets the push service's broadcast when the user opens a pushed notification. Its extra names the
 * item (cmdtype, cmdkeys): while logged in the item opens at once (TransitionActivity); otherwise
 * it is kept and the app starts, and the main screen opens it after login (CMMainUI.isPush).
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			return;
		}
		Bundle bundle = PushMessageUtils.getBundleData(intent);
		if (CMGlobal.getInstance().mLoginUIData.mblogin) {
			PushMessageUtils.HandleCommand(bundle, context);
		} else {
			PushMessageUtils.saveIsPush(true, bundle);
			Intent start = new Intent(context, CMLaunchUI.class);
			start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(start);
		}
	}
}
