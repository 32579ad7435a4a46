package com.soldenor.mlplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app's screens as Android would under Robolectric: the launcher intent starts the manifest's
 * launcher activity, each activity the app starts is built and shown in turn, and the result of one
 * started for a result goes back to its opener when it finishes.
 */
public final class Screens {
	/** A screen on the task's stack: its controller, the intent that started it and who asked for its result. */
	private static final class Shown {
		ActivityController<? extends Activity> mCtl;
		Intent mIntent;
		Activity mOpener;
		int mRequest;
		boolean mStarted;
		boolean mPaused;
	}

	private static final List<Shown> sStack = new ArrayList<Shown>();
	private static Object sApp;

	private Screens() {
	}

	/** Starts the app from the launcher: the manifest's launcher activity gets the launcher's intent. */
	public static Activity Launch() {
		Intent i = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Show(i, -1);
	}

	/** Runs the main looper for ms of clock time. */
	public static void Idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Gives the results of finished screens back to their openers and shows the activities the app started, in
	 * turn; returns the screen on top (null when every screen has closed).
	 */
	public static Activity Next() {
		Settle();
		ShadowActivity.IntentForResult r;
		while (!sStack.isEmpty() && (r = shadowOf(Top()).getNextStartedActivityForResult()) != null) {
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Show(r.intent, r.requestCode);
			Settle();
		}
		return Top();
	}

	/** The screen on top, or null. */
	public static Activity Top() {
		return sStack.isEmpty() ? null : sStack.get(sStack.size() - 1).mCtl.get();
	}

	@SuppressWarnings("unchecked")
	private static Activity Show(Intent i, int request) {
		if (sApp != RuntimeEnvironment.getApplication()) {
			sStack.clear();
			sApp = RuntimeEnvironment.getApplication();
		}
		Shown s = new Shown();
		s.mIntent = i;
		s.mRequest = request;
		if ((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			// the screens above the target's instance close, and so does the instance (a new one gets the intent)
			for (int n = 0; n < sStack.size(); n++) {
				if (sStack.get(n).mCtl.get().getClass().getName().equals(i.getComponent().getClassName())) {
					while (sStack.size() > n) {
						Shown top = sStack.remove(sStack.size() - 1);
						top.mCtl.get().finish();
						Close(top);
						shadowOf(Looper.getMainLooper()).idle();
					}
					break;
				}
			}
		}
		if (!sStack.isEmpty()) {
			Shown top = sStack.get(sStack.size() - 1);
			s.mOpener = top.mCtl.get();
			if (top.mStarted && !top.mPaused) {
				top.mCtl.pause();
				top.mPaused = true;
			}
		}
		try {
			s.mCtl = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		sStack.add(s);
		s.mCtl.create();
		// an activity that finishes in onCreate is neither started nor resumed
		if (!s.mCtl.get().isFinishing()) {
			s.mCtl.start().postCreate(null).resume().visible();
			s.mStarted = true;
		}
		return s.mCtl.get();
	}

	/** Closes the finished screens on top; the result of one started for a result reaches its opener. */
	private static void Settle() {
		while (!sStack.isEmpty() && sStack.get(sStack.size() - 1).mCtl.get().isFinishing()) {
			Shown s = sStack.remove(sStack.size() - 1);
			Close(s);
			if (s.mRequest >= 0 && s.mOpener != null && !s.mOpener.isFinishing()) {
				// with the request code it was started with: receiveResult looks the code up by an intent
				// equal to it (filterEquals), which two screens of one host activity are
				ReflectionHelpers.callInstanceMethod(Activity.class, s.mOpener, "onActivityResult",
						ClassParameter.from(int.class, s.mRequest),
						ClassParameter.from(int.class, shadowOf(s.mCtl.get()).getResultCode()),
						ClassParameter.from(Intent.class, shadowOf(s.mCtl.get()).getResultIntent()));
			}
			if (!sStack.isEmpty() && sStack.get(sStack.size() - 1).mPaused && !Top().isFinishing()) {
				sStack.get(sStack.size() - 1).mCtl.resume();
				sStack.get(sStack.size() - 1).mPaused = false;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void Close(Shown s) {
		if (s.mStarted) {
			if (!s.mPaused) {
				s.mCtl.pause();
			}
			s.mCtl.stop();
		}
		s.mCtl.destroy();
	}

	/** The texts on screen, in view order. */
	public static List<String> Texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(Texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** The shown view under v whose text is exactly text, or null. */
	public static View Find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = Find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The fragments showing in an activity (with those nested in them). */
	public static List<String> Fragments(Activity a) {
		List<String> out = new ArrayList<String>();
		List<Fragment> all = a instanceof FragmentActivity ? ((FragmentActivity) a).getSupportFragmentManager().getFragments() : null;
		if (all != null) {
			for (Fragment f : all) {
				if (f != null && f.isAdded() && !f.isDetached()) {
					out.add(f.getClass().getSimpleName());
				}
			}
		}
		return out;
	}

	/** A new instance of a screen made from its saved state, as after a configuration change or in a restored process. */
	public static Activity Remade(Activity a) {
		Bundle state = new Bundle();
		ReflectionHelpers.callInstanceMethod(Activity.class, a, "onSaveInstanceState", ClassParameter.from(Bundle.class, state));
		return Robolectric.buildActivity(a.getClass(), a.getIntent()).create(state).get();
	}
}
