package com.soldenor.mlplayer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.soldenor.mlplayer.business.CMExamList;
import com.soldenor.mlplayer.business.CMExerciseList;
import com.soldenor.mlplayer.business.CMGetNewContent;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TExamListItem;
import com.soldenor.mlplayer.business.TExerciseListItem;
import com.soldenor.mlplayer.business.TNewContentItem;
import com.soldenor.mlplayer.business.TSurveyListItem;
import com.soldenor.mlplayer.phone.DetailActivity;
import com.soldenor.zydx.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Refreshes new content hourly and cycles one notification through the items every 15 seconds.
 * Tapping the notification starts Tap, which restarts this service with an index extra, which
 * opens that item.
 */
public class CMBackService extends Service {
	private Timer mTimer = new Timer();
	private Timer mTimer2 = new Timer();
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, one hour; SHOW_INTERVAL is 15,000 ms.
	 */
	private static final long UPDATE_INTERVAL = 60 * 60 * 1000;
	private static final long SHOW_INTERVAL = 15 * 1000;
	public static final String cIndex = "index";
	public static final String cExtra = "CMGetNewContent";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		HandleCommand(intent);
	}

	@Override
	public void onDestroy() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		
		if (mTimer2 != null)	{
			mTimer2.cancel();
			mTimer2 = null; 
		}
		
		((NotificationManager)this.getSystemService(NOTIFICATION_SERVICE)).cancel(R.string.app_name);
		
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		HandleCommand(intent);
		// A system restart delivers a null intent, which HandleCommand ignores.
		return START_STICKY;
	}
	
	void HandleCommand(Intent intent) {
		if (intent != null) {
			Bundle extra = intent.getExtras();
			if (extra != null) {
				// Extras mean a notification tap carrying an item index. A start without extras
				// schedules the timers instead.
				int index = extra.getInt(cIndex);
				CMGetNewContent content = CMGetNewContent.GetInstance();
				int nIndex = content.GetItemType(index);
				// 1/2: browser content, 3: exam, 4: exercise, 5: survey
				if (nIndex == 1 || nIndex == 2) {
					TBrowserItem item = new TBrowserItem();
					if (content.GetBrowserItem(index, item)) {
						CMGlobal.getInstance().NavgateItem(this, item, -1);	
					}
				} else if (nIndex == 3) {
					TExamListItem item = new TExamListItem();
					if (content.GetExamItem(index, item)) {
						// An unfinished exam opens as type 4, a completed one as type 5. The exam
						// screens read and update the shared exam item, as after TransitionActivity.
						int nType = !item.GetIsComplete() ? 4 : 5;
						CMGlobal.getInstance().mExamExeciseUIData.examitem = item;
						CMGlobal.getInstance().mExamExeciseUIData.examelist = new CMExamList();
						CMExamExerciseFragment fragment = CMExamExerciseFragment.newInstance(nType, item.GetID(), item.GetTitle(), item.GetCurrIndex(), item.GetRemainTime());
						PushFragmentToDetails(fragment);
					}
				} else if (nIndex == 4) {
					TExerciseListItem item = new TExerciseListItem();
					if (content.GetExerciseItem(index, item)) {
						CMGlobal.getInstance().mExamExeciseUIData.exciseitem = item;
						CMGlobal.getInstance().mExamExeciseUIData.exexiselist = new CMExerciseList();
						CMExamExerciseFragment fragment = CMExamExerciseFragment.newInstance(1, item.GetID(), item.GetTitle(), item.GetCurIndex(), 0);
						PushFragmentToDetails(fragment);
					}
				} else if (nIndex == 5) {
					TSurveyListItem item = new TSurveyListItem();
					if (content.GetSurveyItem(index, item)) {
						CMSurveyFragment fragment = CMSurveyFragment.newInstance(item.GetID(), item.GetTitle());
						PushFragmentToDetails(fragment);
					}
				}
			} else {
				// The engine answers on the main thread, so the timer thread is free for the next hour.
				mTimer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						CMGetNewContent.GetInstance().Update();
					}
				}, 0, UPDATE_INTERVAL);
				
				mTimer2.scheduleAtFixedRate(new TimerTask() {
					int i = -1;
					
						@Override
						public void run() {
							int count = CMGetNewContent.GetInstance().GetItemCount();
							String.valueOf(count);
							if (count > 0) {
								// Cycles i through 0..count-1 starting from -1, e.g. count 3 gives
								// 0, 1, 2, 0. If the count shrinks to i or below, the next tick
								// restarts at 0.
								if (i < count - 1) {
									i ++;
								} else {
									i = 0;
								}
								setNotification(i);
							}
						}
				}, 0, SHOW_INTERVAL);		
			}
		}
	}
	
	public void setNotification(int i) {
		TNewContentItem item = new TNewContentItem();
		CMGetNewContent.GetInstance().GetContentItem(i, item);
		// The tap goes back to this service through Tap with the item index as its only extra (the
		// pending intent takes the current index). The fixed notification id replaces the previous
		// notification on each tick, and onDestroy cancels it by the same id.
		Intent it = new Intent(this, Tap.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.putExtra(cIndex, i);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, it,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(this);
		if (Build.VERSION.SDK_INT >= 26) { // a notice needs a channel there
			nm.createNotificationChannel(new NotificationChannel(cExtra, getString(R.string.mewmsgprompt),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder.setChannelId(cExtra);
		}
		Notification notification = builder.setSmallIcon(R.drawable.new_logo).setTicker(item.GetTitle())
				.setContentTitle(item.GetTitle()).setContentText(item.GetDescription())
				.setContentIntent(contentIntent).getNotification();

		nm.notify(R.string.app_name, notification);  
	}
	
	public void PushFragmentToDetails(BaseFragment fragment) {
    	Intent intent= new Intent();
    	intent.setClass(this, DetailActivity.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    	// The fragment is handed over through CMGlobal; only its hash goes in the extras.
    	intent.putExtra("hash", fragment.hashCode());
    	CMGlobal.getInstance().mDetailFragment = fragment;
    	startActivity(intent);
	}

	/**
	 * Where a tap on the notification goes: a notification may not open screens through a service,
	 * so this screen, showing nothing, hands the item index on to the service and closes.
	 */
	public static class Tap extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			startService(new Intent(this, CMBackService.class).putExtras(getIntent()));
			finish();
		}
	}
}
