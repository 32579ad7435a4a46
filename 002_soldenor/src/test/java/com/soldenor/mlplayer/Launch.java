package com.soldenor.mlplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.soldenor.zydx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Start of 002_soldenor: the server replacement on a free loopback port, the app's mlplayer.cfg pointed at it,
 * the manifest's application and launcher activity under Robolectric. Prints what shows (the login screen, after
 * the splash and the first run's guide), writes target/launch-002-login.png, then logs in as alice (or
 * -Dlaunch.user / -Dlaunch.password; -Dlaunch.user= stops at the login screen) and does the same for the main
 * screen (target/launch-002-main.png).
 * Run: mvn -q -pl 002_soldenor -am test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void launch() throws Exception {
		System.out.println("server replacement at " + TestServer.Start().url());
		Screens.Launch();
		Print("splash");
		Screens.Idle(2500);
		Activity a = Screens.Next();
		if (a instanceof CMLeadUI) {
			Print("first run");
			a.findViewById(R.id.but_off).performClick();
			a = Screens.Next();
		}
		Print("start");
		Shot(a, "launch-002-login.png");
		String user = System.getProperty("launch.user", "alice");
		if (user.isEmpty()) {
			return;
		}
		((EditText) a.findViewById(R.id.EditUsername)).setText(user);
		((EditText) a.findViewById(R.id.EditPassword)).setText(System.getProperty("launch.password", "alice123"));
		a.findViewById(R.id.BtnLogin).performClick();
		final Activity loading = Screens.Next();
		if (loading instanceof CMLoadingUI) {
			Print("logging in as " + user);
			TestServer.Await(() -> loading.isFinishing());
		}
		a = Screens.Next();
		Screens.Idle(1000);
		View guide = a.findViewById(R.id.guide);
		if (guide != null && guide.getVisibility() == View.VISIBLE) {
			Print("first run's overlay");
			a.findViewById(R.id.butclose).performClick();
		}
		Print("after login");
		Shot(a, "launch-002-" + (a instanceof CMMainUI ? "main" : "login-failed") + ".png");
	}

	private static void Print(String when) {
		Activity a = Screens.Top();
		System.out.println(when + ": " + (a == null ? "no screen" : a.getClass().getName()
				+ " fragments " + Screens.Fragments(a) + "\n  texts " + Screens.Texts(a.getWindow().getDecorView()))
				+ (ShadowToast.getLatestToast() == null ? "" : "\n  toast " + ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	private static void Shot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File png = new File("target/" + name);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}
}
