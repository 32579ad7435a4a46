package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.zydx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The start path from the launcher: splash, guide, login, loading, main tabs, exit; against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
	@Before
	public void setUp() throws Exception {
		TestServer.Start();
		// the engine's settings outlive a test: no auto login or SMS binding carries over
		CMSettings.GetInstance().SetAutoLogin(false);
		CMSettings.GetInstance().setCer("");
	}

	/** From the launcher to the login screen: the splash moves on after two seconds, through the guide on the first run. */
	private static Activity ToLogin() {
		Activity a = Screens.Launch();
		Screens.Idle(2100);
		a = Screens.Next();
		if (a instanceof CMLeadUI) {
			a.findViewById(R.id.but_off).performClick();
			a = Screens.Next();
		}
		return a;
	}

	/** Types into the login screen and taps the login button; returns the screen after loading. */
	private static Activity LogIn(Activity login, String user, String pwd, boolean auto) {
		((EditText) login.findViewById(R.id.EditUsername)).setText(user);
		((EditText) login.findViewById(R.id.EditPassword)).setText(pwd);
		((CheckBox) login.findViewById(R.id.autologin)).setChecked(auto);
		login.findViewById(R.id.BtnLogin).performClick();
		return AfterLoading();
	}

	/** The screen the loading screen gives way to (it may have finished while it was being shown). */
	private static Activity AfterLoading() {
		final Activity a = Screens.Next();
		if (a instanceof CMLoadingUI) {
			TestServer.Await(() -> a.isFinishing());
			return Screens.Next();
		}
		return a;
	}

	private static String Str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void guideOnTheFirstRunOnlyThenLogin() {
		Activity splash = Screens.Launch();
		Screens.Idle(1900);
		assertSame(splash, Screens.Next());
		Screens.Idle(200);
		Activity lead = Screens.Next();
		assertTrue(lead instanceof CMLeadUI);
		lead.findViewById(R.id.but_off).performClick();
		Activity login = Screens.Next();
		assertTrue(login instanceof CMLoginUI);
		// back on the login screen closes the app; the next start goes from the splash straight to login
		login.onBackPressed();
		assertNull(Screens.Next());
		assertTrue(ToLogin() instanceof CMLoginUI);
	}

	@Test
	public void rightPasswordReachesTheMainScreenWithTheServersTabs() {
		Activity main = LogIn(ToLogin(), "alice", "alice123", false);
		assertTrue(main instanceof CMMainUI);
		RadioGroup menu = (RadioGroup) main.findViewById(R.id.menu);
		List<String> tabs = new ArrayList<String>();
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (menu.getChildAt(i).getVisibility() == View.VISIBLE) {
				tabs.add(((TextView) menu.getChildAt(i)).getText().toString());
			}
		}
		// the seed's top categories in order; the "mycenter" one is labelled "Me"
		assertEquals(Arrays.asList("Home", "Courses", Str(R.string.my), "News", "Apps"), tabs);
		// the "Recommend" tab is selected and shows
		assertEquals(menu.getChildAt(0).getId(), menu.getCheckedRadioButtonId());
		assertTrue(((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.content) instanceof CMRecommendFragment);
	}

	@Test
	public void failedLoginsShowTheirMessageAndStay() throws Exception {
		Activity login = ToLogin();
		((EditText) login.findViewById(R.id.EditUsername)).setText("");
		login.findViewById(R.id.BtnLogin).performClick();
		assertEquals(Str(R.string.userorpassempty), ShadowToast.getTextOfLatestToast());
		assertSame(login, Screens.Next());
		assertSame(login, LogIn(login, "alice", "wrong", false));
		assertEquals(Str(R.string.userorpasserror), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		assertSame(login, LogIn(login, "nobody", "alice123", false));
		assertEquals(Str(R.string.userorpasserror), ShadowToast.getTextOfLatestToast());
		// an answer that is not the protocol's (code 7) closes the loading screen too
		String cfg = TestServer.Start().url();
		try (FileWriter w = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mlplayer.cfg"))) {
			w.write("server=" + cfg + "/account/page/x\n");
		}
		assertSame(login, LogIn(login, "alice", "alice123", false));
		assertEquals(Str(R.string.unknownerror), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autoLoginOnTheNextStart() {
		Activity main = LogIn(ToLogin(), "bob", "bob456", true);
		assertTrue(main instanceof CMMainUI);
		main.onBackPressed();
		main.onBackPressed();
		assertNull(Screens.Next());
		Screens.Launch();
		Screens.Idle(2100);
		assertTrue(AfterLoading() instanceof CMMainUI);
	}

	@Test
	public void smsCodeRequestCountsDownAndTheCodeLogsIn() {
		final Activity login = ToLogin();
		assertEquals(View.VISIBLE, login.findViewById(R.id.auth).getVisibility());
		((EditText) login.findViewById(R.id.EditUsername)).setText("carol");
		((EditText) login.findViewById(R.id.EditPassword)).setText("carol789");
		final Button get = (Button) login.findViewById(R.id.BtnAuthcode);
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			get.performClick();
			assertEquals(Str(R.string.getingauth), get.getText().toString());
			TestServer.Await(() -> get.getText().toString().equals(Str(R.string.getauthcode) + "(60)"));
		} finally {
			System.setOut(console);
		}
		assertEquals(Str(R.string.authsuccess), ShadowToast.getTextOfLatestToast());
		TestServer.Await(() -> get.getText().toString().equals(Str(R.string.getauthcode) + "(59)"));
		// carol's device is bound by the code the server sent
		Matcher m = Pattern.compile("loginbind code (\\d{6})").matcher(out.toString());
		assertTrue(m.find());
		((EditText) login.findViewById(R.id.EditAuthcode)).setText(m.group(1));
		assertTrue(LogIn(login, "carol", "carol789", false) instanceof CMMainUI);
	}

	@Test
	public void doubleBackOnTheMainScreenExits() {
		Activity main = LogIn(ToLogin(), "alice", "alice123", false);
		main.onBackPressed();
		assertEquals(Str(R.string.backpressagain), ShadowToast.getTextOfLatestToast());
		assertSame(main, Screens.Next());
		main.onBackPressed();
		assertNull(Screens.Next());
	}
}
