/*
 * Drives CMLogin's online login, offline login and SMS-code request through a listener whose
 * callbacks write into one-element arrays, then checks the result codes. Each helper resets its
 * array to NONE, starts the call and waits on TestServer until the callback has written another
 * value, so a result is read only after it has arrived. setUp starts the stub server and logs out
 * before each test, so no stored login carries over from one test to the next. The static Login
 * and LoginOffline helpers let other tests log in through a fresh instance.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldenor.mlplayer.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Offline login and SMS codes, as the login screens call them. */
@RunWith(RobolectricTestRunner.class)
public class CMLoginTest {
	/**
	 * Sentinel for no callback yet; it must differ from every result code the tests expect.
	 */
	static final int NONE = 999;
	static final String EID = "zydx";

	/**
	 * One-element arrays, so the anonymous listener can write a result that the helpers then read.
	 */
	private final int[] mLogin = {NONE};
	private final int[] mSms = {NONE};
	private final CMLogin mCMLogin = new CMLogin(new IMCommon.IMLoginListener() {
		@Override
		public void OnSMSCode(int nResult) {
			mSms[0] = nResult;
		}

		@Override
		public void OnLogin(int nResult, int nLanguage) {
			mLogin[0] = nResult;
		}
	});

	@Before
	public void setUp() throws Exception {
		TestServer.Start();
		CMSettings.GetInstance().Logout(); // as every way back to the login screen does
	}

	/** Logs in as CMLoadingUI does; the result never comes during the call. */
	static int Login(String user, String pwd, String sms) {
		return new CMLoginTest().login(user, pwd, sms, false);
	}

	static int LoginOffline(String user, String pwd) {
		return new CMLoginTest().login(user, pwd, "", true);
	}

	/**
	 * Login, with or without the offline path, on the fixed EID; the SMS code is used only online,
	 * and an empty string means none.
	 */
	private int login(String user, String pwd, String sms, boolean offline) {
		mLogin[0] = NONE;
		if (offline) {
			mCMLogin.LoginOffline(EID, user, pwd, false);
		} else {
			mCMLogin.Login(EID, user, pwd, "", false, sms);
		}
		// Fails if the callback fired synchronously inside the call.
		assertEquals(NONE, mLogin[0]);
		TestServer.Await(() -> mLogin[0] != NONE);
		return mLogin[0];
	}

	/** Requests an SMS code and returns the code the server printed, or the failure code. */
	private String requestCode(String user, String pwd, String phone, String type) {
		// Standard output is captured because the server prints the issued code there; finally
		// restores it even when an assertion fails.
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			mSms[0] = NONE;
			assertTrue(mCMLogin.RequestSMSCode(user, EID, pwd, phone, type));
			TestServer.Await(() -> mSms[0] != NONE);
		} finally {
			System.setOut(console);
		}
		// Example: for type loginbind the pattern matches "loginbind code " and six digits. A
		// result of 0 with a printed code returns the code; any other result returns its number as
		// text, such as "-17".
		Matcher m = Pattern.compile(type + " code (\\d{6})").matcher(out.toString());
		return mSms[0] == 0 && m.find() ? m.group(1) : String.valueOf(mSms[0]);
	}

	@Test
	public void offlineLoginUsesTheStoredLogin() {
		assertEquals(IMCommon.TResult.ESuccess, login("bob", "bob456", "", false));
		// The offline check compares the password with the login stored by the online call just
		// before.
		assertEquals(IMCommon.TResult.EUserOrPassError, login("bob", "other", "", true));
		assertEquals(IMCommon.TResult.ESuccess, login("bob", "bob456", "", true));
		assertTrue(new CMGeneral().IsOffline());
		assertEquals("", CMEngine.Sid());
	}

	@Test
	public void smsCodeBindsTheDevice() {
		// An empty Cer leaves the device unbound, so the first login asks for a code.
		CMSettings.GetInstance().setCer("");
		assertEquals(IMCommon.TResult.ESmscode, login("carol", "carol789", "", false));
		assertTrue(mCMLogin.isFirstLogin("carol"));
		assertEquals("-17", requestCode("carol", "wrong", "", "loginbind"));
		assertEquals("-28", requestCode("dave", "dave000", "", "loginbind"));
		String code = requestCode("carol", "carol789", "", "loginbind");
		// Picks a six-digit value that differs from the issued code, so the wrong-code path is
		// taken.
		assertEquals(IMCommon.TResult.ESmscode, login("carol", "carol789", code.equals("000000") ? "111111" : "000000", false));
		assertEquals(IMCommon.TResult.ESuccess, login("carol", "carol789", code, false));
		assertTrue(CMSettings.GetInstance().GetCer().length() > 0);
		// a bound device logs in without a code; a code is good once
		assertEquals(IMCommon.TResult.ESuccess, login("carol", "carol789", "", false));
		// A Cer that does not match is refused, and the code already used once no longer works.
		CMSettings.GetInstance().setCer("not-carols");
		assertEquals(IMCommon.TResult.ECer, login("carol", "carol789", "", false));
		assertEquals(IMCommon.TResult.ESmscode, login("carol", "carol789", code, false));
	}
}
