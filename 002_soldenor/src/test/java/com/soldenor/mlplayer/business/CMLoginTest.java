package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** Login, offline login, SMS codes and finding a password, as the login screens call them. */
@RunWith(RobolectricTestRunner.class)
public class CMLoginTest {
	static final int NONE = 999;
	static final String EID = "zydx";

	private final int[] mLogin = {NONE};
	private final int[] mSms = {NONE};
	private final int[] mSimple = {NONE};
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
	private final IMCommon.IMSimpleResultListener mSimpleListener = new IMCommon.IMSimpleResultListener() {
		@Override
		public void OnRequestFinish(int nResult) {
			mSimple[0] = nResult;
		}
	};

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

	private int login(String user, String pwd, String sms, boolean offline) {
		mLogin[0] = NONE;
		if (offline) {
			mCMLogin.LoginOffline(EID, user, pwd, false);
		} else {
			mCMLogin.Login(EID, user, pwd, "", false, sms);
		}
		assertEquals(NONE, mLogin[0]);
		TestServer.Await(() -> mLogin[0] != NONE);
		return mLogin[0];
	}

	/** Requests an SMS code and returns the code the server printed, or the failure code. */
	private String requestCode(String user, String pwd, String phone, String type) {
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
		Matcher m = Pattern.compile(type + " code (\\d{6})").matcher(out.toString());
		return mSms[0] == 0 && m.find() ? m.group(1) : String.valueOf(mSms[0]);
	}

	private int simple(Runnable request) {
		mSimple[0] = NONE;
		request.run();
		TestServer.Await(() -> mSimple[0] != NONE);
		return mSimple[0];
	}

	@Test
	public void loginChecksUserAndPassword() {
		assertEquals(IMCommon.TResult.EUserOrPassError, login("alice", "wrong", "", false));
		assertEquals(IMCommon.TResult.EUserOrPassError, login("nobody", "alice123", "", false));
		assertEquals(IMCommon.TResult.ESuccess, login("alice", "alice123", "", false));
		assertTrue(CMEngine.Sid().length() > 0);
		assertFalse(new CMGeneral().IsOffline());
		CMSettings set = CMSettings.GetInstance();
		assertEquals("alice", set.GetUserName());
		assertEquals("alice123", set.GetUserPass());
		assertFalse(mCMLogin.isFirstLogin("alice"));
		CMEnterpriseInfo info = new CMEnterpriseInfo();
		info.SetID(EID);
		assertTrue(mCMLogin.GetEnterpriseInfo(info));
		assertEquals("Soldenor Learning", info.GetTitle());
		TADImages ad = new TADImages();
		assertTrue(mCMLogin.GetImagesItem(0, ad));
		assertTrue(ad.GetImage().startsWith(CMEngine.Server() + "/"));
	}

	@Test
	public void offlineLoginUsesTheStoredLogin() {
		assertEquals(IMCommon.TResult.ESuccess, login("bob", "bob456", "", false));
		assertEquals(IMCommon.TResult.EUserOrPassError, login("bob", "other", "", true));
		assertEquals(IMCommon.TResult.ESuccess, login("bob", "bob456", "", true));
		assertTrue(new CMGeneral().IsOffline());
		assertEquals("", CMEngine.Sid());
	}

	@Test
	public void smsCodeBindsTheDevice() {
		CMSettings.GetInstance().setCer("");
		assertEquals(IMCommon.TResult.ESmscode, login("carol", "carol789", "", false));
		assertTrue(mCMLogin.isFirstLogin("carol"));
		assertEquals("-17", requestCode("carol", "wrong", "", "loginbind"));
		assertEquals("-28", requestCode("dave", "dave000", "", "loginbind"));
		String code = requestCode("carol", "carol789", "", "loginbind");
		assertEquals(IMCommon.TResult.ESmscode, login("carol", "carol789", code.equals("000000") ? "111111" : "000000", false));
		assertEquals(IMCommon.TResult.ESuccess, login("carol", "carol789", code, false));
		assertTrue(CMSettings.GetInstance().GetCer().length() > 0);
		// a bound device logs in without a code; a code is good once
		assertEquals(IMCommon.TResult.ESuccess, login("carol", "carol789", "", false));
		CMSettings.GetInstance().setCer("not-carols");
		assertEquals(IMCommon.TResult.ECer, login("carol", "carol789", "", false));
		assertEquals(IMCommon.TResult.ESmscode, login("carol", "carol789", code, false));
	}

	@Test
	public void findPasswordBySmsCode() {
		assertEquals("-17", requestCode("bob", "", "13800000009", "findpwd"));
		String code = requestCode("bob", "", "13800000002", "findpwd");
		final CMRetrievePass retrieve = new CMRetrievePass(mSimpleListener);
		final CMResetPassword reset = new CMResetPassword(mSimpleListener);
		assertEquals(IMCommon.TResult.ESmscode, simple(() -> retrieve.FindPWD("bob", "13800000002", "x" + code)));
		assertEquals(IMCommon.TResult.ESuccess, simple(() -> retrieve.FindPWD("bob", "13800000002", code)));
		assertEquals(IMCommon.TResult.ESuccess, simple(() -> reset.ChangePWD("bob", code, "bob-new")));
		assertEquals(IMCommon.TResult.ESmscode, simple(() -> reset.ChangePWD("bob", code, "again")));
		assertEquals(IMCommon.TResult.EUserOrPassError, login("bob", "bob456", "", false));
		assertEquals(IMCommon.TResult.ESuccess, login("bob", "bob-new", "", false));
		// changing it back needs the right old password
		assertEquals(IMCommon.TResult.EUserOrPassError, simple(() -> reset.Commit("bob456", "bob456")));
		assertEquals(IMCommon.TResult.ESuccess, simple(() -> reset.Commit("bob-new", "bob456")));
		assertEquals(IMCommon.TResult.ESuccess, login("bob", "bob456", "", false));
	}
}
