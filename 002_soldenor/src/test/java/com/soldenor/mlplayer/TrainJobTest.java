package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.hudong.CMChatFragment;
import com.soldenor.mlplayer.train.CMApplyListFragment;
import com.soldenor.mlplayer.train.CMSignListFragment;
import com.soldenor.mlplayer.zxing.CaptureActivity;
import com.soldenor.zydx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The training jobs from the main screen: my trainings, sign-up lists and detail, sign-in by place or QR code. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h12000dp") // every row of a list in sight
public class TrainJobTest {
	/** A server of their own: these jobs change sign-ups and sign-ins the engine tests read. */
	private static StubServer sServer;

	@Before
	public void setUp() throws Exception {
		TestServer.Start();
		if (sServer == null) {
			sServer = StubServer.start(0);
		}
		try (FileWriter w = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mlplayer.cfg"))) {
			w.write("server=" + sServer.url() + "\n");
		}
		CMSettings.GetInstance().SetAutoLogin(false);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** alice logs in from the launcher; the main screen. */
	private static Activity Main() {
		Screens.Launch();
		Screens.Idle(2100);
		Activity a = Screens.Next();
		if (a instanceof CMLeadUI) {
			a.findViewById(R.id.but_off).performClick();
			a = Screens.Next();
		}
		((EditText) a.findViewById(R.id.EditUsername)).setText("alice");
		((EditText) a.findViewById(R.id.EditPassword)).setText("alice123");
		a.findViewById(R.id.BtnLogin).performClick();
		final Activity loading = Screens.Next();
		TestServer.Await(() -> !(loading instanceof CMLoadingUI) || loading.isFinishing());
		return Screens.Next();
	}

	/** Taps a bottom tab by its caption. */
	private static void Tab(Activity main, String caption) {
		RadioGroup menu = (RadioGroup) main.findViewById(R.id.menu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (caption.equals(((TextView) menu.getChildAt(i)).getText().toString())) {
				menu.getChildAt(i).performClick();
			}
		}
		Screens.Idle(100);
	}

	/** Taps the row of one type in the "Apps" tab; the screen it opens. */
	private static Activity AppRow(Activity main, String type) {
		Tab(main, "Apps");
		ListView list = (ListView) main.findViewById(R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			Object o = list.getItemAtPosition(i);
			if (o instanceof CMCategoryItem && ((CMCategoryItem) o).GetType().equals(type)) {
				list.performItemClick(null, i, i);
			}
		}
		return Screens.Next();
	}

	private static List<String> Texts() {
		Screens.Idle(50);
		return Screens.Texts(Screens.Next().getWindow().getDecorView());
	}

	/** Waits until the top screen shows these texts. */
	private static void Shows(String... texts) {
		TestServer.Await(() -> Texts().containsAll(Arrays.asList(texts)));
	}

	/** Taps the text on the top screen (a list row's text taps its row); the screen on top after. */
	private static Activity Click(String text) {
		Shows(text);
		View v = Screens.Find(Screens.Next().getWindow().getDecorView(), text);
		while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		if (v.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int at = list.getPositionForView(v);
			if (at < 0) { // a row of the last layout: the list is about to show new rows
				return Click(text);
			}
			list.performItemClick(v, at, list.getItemIdAtPosition(at));
		} else {
			v.performClick();
		}
		return Screens.Next();
	}

	private static String Str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void Toast(int id) {
		TestServer.Await(() -> Str(id).equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** Whether a fragment of class c shows on the top screen (nested ones too). */
	private static boolean Showing(Class<?> c) {
		for (Fragment f : ((FragmentActivity) Screens.Next()).getSupportFragmentManager().getFragments()) {
			if (c.isInstance(f) || f != null && f.getChildFragmentManager().getFragments() != null
					&& f.getChildFragmentManager().getFragments().stream().anyMatch(c::isInstance)) {
				return true;
			}
		}
		return false;
	}

	/** Taps a tab of the sign-up list. */
	private static void Radio(Activity a, int i) {
		((RadioGroup) a.findViewById(R.id.radiogroup)).getChildAt(i).performClick();
	}

	private static void Confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void myTrainingsTabsAndLecturer() {
		Activity main = Main();
		Tab(main, Str(R.string.my));
		Click(Str(R.string.my_train2));
		Shows("Customer care workshop", "Onboarding");
		Screens.Next().finish();
		AppRow(main, "train");
		Click("Customer care workshop");
		Shows("Courses", "News", "Exams", "Exercises", "Surveys", "Chat", "Details", "Listening first", "Tom Hu");
		String[] tabs = {"News", "Training week: timetable", "Exams", "Safety at the warehouse", "Exercises",
				"Warehouse practice", "Surveys", "Warehouse training feedback"};
		for (int i = 0; i < tabs.length; i += 2) {
			Click(tabs[i]);
			Shows(tabs[i + 1]);
		}
		Click("Chat");
		assertTrue(Showing(CMChatFragment.class));
		Click("Details");
		Shows("Purpose: Answer every customer well the first time", "State: Open");
		Click("Courses");
		Click("Tom Hu");
		Shows("Tom Hu", "Sales coach", "Sales department", "Silver", "Runs the phone sales team and its training.");
	}

	@Test
	public void signUpListDetailAssessmentAndSearch() {
		Activity main = Main();
		Activity list = AppRow(main, "train_apply");
		// opens on the "applied" tab; the room of t20 opens from its detail, as does its assessment
		RadioGroup tabs = (RadioGroup) list.findViewById(R.id.radiogroup);
		assertEquals(tabs.getChildAt(1).getId(), tabs.getCheckedRadioButtonId());
		Click("Customer care workshop");
		Shows("Listening first", "Ann Lee,Tom Hu", Str(R.string.trainassess));
		Screens.Next().findViewById(R.id.rightbutton).performClick();
		assertTrue(Showing(CMChatFragment.class));
		Screens.Next().finish();
		Click(Str(R.string.trainassess));
		Shows("[Single choice] Was the training long enough?");
		Screens.Next().finish();
		Screens.Next().finish();

		Radio(list, 2);
		Click("Onboarding");
		Shows("Our products", "85", "Absences: Half a day, 2nd day", "Remarks: Good group work");
		Screens.Next().finish();

		Radio(list, 0);
		Click("Field day (sign up on site)"); // on the second page, which the "more" row loads
		Click(Str(R.string.apply));
		Confirm();
		Toast(R.string.unallowedonlinesingup);
		Screens.Next().finish();
		Click("Product basics");
		Click(Str(R.string.apply));
		Confirm();
		Toast(R.string.msingupsuccess);
		assertFalse(Texts().contains("Product basics"));
		Radio(list, 1);
		Shows("Product basics");

		Screens.Next().findViewById(R.id.rightbutton).performClick();
		EditText key = (EditText) Screens.Next().findViewById(R.id.EditSearch);
		key.setText("negotiation");
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Click("Negotiation skills");
		Shows("Content: Negotiation", Str(R.string.apply));
	}

	@Test
	public void signInByPlaceThenByScanningCodes() {
		Activity main = Main();
		AppRow(main, "train_signin");
		assertTrue(Showing(CMSignListFragment.class));
		Screens.Next().finish();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, At(31.2400, 121.4737)); // a kilometre off
		Tab(main, "Home");
		main.findViewById(R.id.signLayout).performClick();
		Click("Day 1 morning");
		Shows(Str(R.string.signin) + " 1 signed in"); // bob was first
		Screens.Next().findViewById(R.id.btn_singin).performClick();
		Toast(R.string.train_not_belong);
		shadowOf(lm).simulateLocation(At(31.2310, 121.4740));
		Screens.Idle(50);
		Screens.Next().findViewById(R.id.btn_singin).performClick();
		Toast(R.string.train_signin_success);
		Shows(Str(R.string.train_signin_success));
		Screens.Next().finish();

		Activity info = Click("Day 1 afternoon (scan only)");
		assertFalse(info.findViewById(R.id.btn_singin).isEnabled());
		assertEquals(View.VISIBLE, info.findViewById(R.id.only_scan_prompt).getVisibility());
		Scan("SIGN-s2-9377");
		Toast(R.string.train_signin_success);
		Shows(Str(R.string.train_signin_success));
		assertEquals(info, Screens.Next());
		// another training's code: not yet open, and its sign-in shows on a page of its own
		Scan("SIGN-s3-1604");
		Toast(R.string.train_signin_nostart);
		Shows("Day 2 morning");
		assertNotSame(info, Screens.Next());
	}

	private static Location At(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** Taps the scan button; the camera hands the scanner a preview frame (NV21) showing the QR code of text. */
	private static void Scan(String text) {
		Screens.Next().findViewById(R.id.rightbutton).performClick();
		CaptureActivity scanner = (CaptureActivity) Screens.Next();
		Camera camera = Camera.open();
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		try {
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
			for (int i = 0; i < size.width * size.height; i++) {
				frame[i] = code.get(i % size.width, i / size.width) ? 0 : (byte) 255;
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		scanner.onPreviewFrame(frame, camera);
		camera.release();
		TestServer.Await(() -> scanner.isFinishing());
	}

	@Test
	public void secondApplyListShownAsADetailScreen() {
		Activity main = Main();
		((BaseActivity) main).PushFragmentToDetails(CMApplyListFragment.newInstance(null));
		Shows(Str(R.string.my_train_apply), Str(R.string.unapply), "Writing offers");
		Click("Writing offers");
		Click(Str(R.string.apply));
		Confirm();
		// Back before the answer: the page closes without hearing it, the application still reaches the server
		Screens.Top().onBackPressed();
		Click(Str(R.string.applied));
		Shows("Writing offers");
	}
}
