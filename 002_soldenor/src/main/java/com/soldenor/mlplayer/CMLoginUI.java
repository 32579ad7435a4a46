/*
 * Shows the login form and passes the entered credentials through CMGlobal's mLoginUIData to
 * CMLoadingUI, which it starts with request code 1. A RESULT_OK from that screen marks the user
 * logged in and opens CMMainUI. Saved settings fill in the form, and auto-login can start loading
 * straight from onCreate. The SMS-code button asks CMLogin for a code, and a successful OnSMSCode
 * runs a 60-second countdown on the shared Timer. Each tick goes through the Handler to update the
 * button. The auth-code panel is visible while no cer is stored.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.soldenor.mlplayer.business.CMEnterpriseInfo;
import com.soldenor.mlplayer.business.CMLogin;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.zydx.R;

import java.util.Timer;
import java.util.TimerTask;

public class CMLoginUI extends BaseActivity implements IMCommon.IMLoginListener {
	private EditText mEditUsername = null;
	private EditText mEditPassword = null;
	private CheckBox mChkAutoLogin = null;
	private Button mBtnLogin = null;
	private CMLogin 		mLogin = null;
	private View mAuth = null;
	private EditText mEditAuthcode = null;
	private Button mBtnAuthcode = null;
	private Button mBtnLookPwd = null;
	/**
	 * Passed as the last argument of RequestSMSCode.
	 */
	private String mType = "loginbind";
			
	/**
	 * The button requires both fields to be non-empty before trimming. The keyboard action further
	 * down calls StartLoading without this check.
	 */
	private View.OnClickListener mLoginListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if (mEditUsername.getText().toString().length() > 0
					&& mEditPassword.getText().toString().length() > 0) {
				StartLoading();
			} else {
				Toast.makeText(
						CMLoginUI.this,
						CMLoginUI.this.getText(R.string.userorpassempty)
								.toString(), Toast.LENGTH_SHORT).show();
			}
		}		
	};
	
	/**
	 * Length of the SMS-code countdown in seconds; mCurrent counts down from it.
	 */
	static final int mTimeout = 60;
    private int mCurrent = 0;
    /**
     * One Timer serves the whole activity. onDestroy cancels it and sets it to null, and OnSMSCode
     * checks for that null.
     */
    private Timer mTimer = new Timer();
    private TimerTask mTaskCount = null;
    /**
     * Built while the activity is being constructed on the main thread, so the countdown ticks
     * posted through it can touch the button.
     */
    private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		Bundle bd = getIntent().getExtras();
		// An "exitflag" extra closes the screen at once, and none of the setup below runs.
		if (bd != null && bd.getBoolean("exitflag", false)) {
			finish();
		} else {
			JPushInterface.init(this);
			CMGlobal gl = CMGlobal.getInstance();

			if (mLogin == null) {
				mLogin = new CMLogin(this);
			}

			mEditUsername = (EditText) findViewById(R.id.EditUsername);
			mAuth = findViewById(R.id.auth);
			mBtnLookPwd = (Button) findViewById(R.id.lookforpwd);
			mBtnLookPwd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CMLoginUI.this, CMRetrievePassword.class);
					startActivity(intent);
				}
			});
			mEditPassword = (EditText) findViewById(R.id.EditPassword);
			mEditPassword
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {

						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							if (actionId == EditorInfo.IME_ACTION_DONE
									|| actionId == EditorInfo.IME_ACTION_SEND
									|| (event != null
											&& KeyEvent.KEYCODE_ENTER == event
													.getKeyCode() && KeyEvent.ACTION_DOWN == event
											.getAction())) {
								StartLoading();
								return true;
							}
							return false;
						}
					});
			mChkAutoLogin = (CheckBox) findViewById(R.id.autologin);

			mBtnLogin = (Button) findViewById(R.id.BtnLogin);
			mBtnLogin.setOnClickListener(mLoginListener);
			mEditAuthcode = (EditText) findViewById(R.id.EditAuthcode);
			mBtnAuthcode = (Button) findViewById(R.id.BtnAuthcode);
			mBtnAuthcode.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String sName= mEditUsername.getText().toString();
					String sPwd = mEditPassword.getText().toString();
					if (sName.trim().length()> 0 && sPwd.trim().length() > 0) {
						// The enterprise id comes from the eidname resource. Only a true return
						// disables the button, and because EnableSMSCode(false) keeps the label,
						// the "getting" text set next stays visible.
						boolean b = mLogin.RequestSMSCode(sName, getResources().getString(R.string.eidname), sPwd, "", mType);
						if (b) {
							EnableSMSCode(false);
							mBtnAuthcode.setText(R.string.getingauth);
							mEditAuthcode.setText("");
							mEditPassword.setFocusable(true);
						}
					}
					else {
						Toast.makeText(CMLoginUI.this,
								CMLoginUI.this.getText(R.string.userorpassempty)
										.toString(), Toast.LENGTH_SHORT).show();
					}
				}
			});

			gl.CopyRawFile();

			// After a logout the password is cleared so it must be typed again, and auto-login
			// does not fire. Otherwise the saved values are restored, and auto-login starts
			// loading when both trimmed fields are non-empty.
			if (!gl.mLoginUIData.mLogout) {
				mChkAutoLogin.setChecked(CMSettings.GetInstance()
						.GetAutoLogin());
				mEditUsername.setText(CMSettings.GetInstance().GetUserName());
				mEditPassword.setText(CMSettings.GetInstance().GetUserPass());
				if (CMSettings.GetInstance().GetAutoLogin()) {
					if (mEditPassword.getText().toString().trim().length() > 0
							&& mEditUsername.getText().toString().trim()
									.length() > 0) StartLoading();

				}
			} else {
				mChkAutoLogin.setChecked(CMSettings.GetInstance()
						.GetAutoLogin());
				mEditUsername.setText(CMSettings.GetInstance().GetUserName());
				mEditPassword.setText("");
			}
			CMEnterpriseInfo item = new CMEnterpriseInfo();
			item.SetID(getResources().getString(R.string.eidname));
			mLogin.GetEnterpriseInfo(item);

			ImageView imgLogo = (ImageView) findViewById(R.id.imgLogo);
			imgLogo.setImageResource(R.drawable.new_login_logo);
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		CMGlobal.getInstance().Exit(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the panel from the stored cer, which CMLoadingUI clears after SMS-code or cer
		// errors.
		showAuth(mEditUsername.getText().toString());
			
	}

	@Override
	protected void onDestroy() {
		// A code that is answered after this starts no countdown.
		mTimer.cancel();
		mTimer = null;
		super.onDestroy();
	}
	
	private void showAuth(String s) {
		String cer = CMSettings.GetInstance().GetCer();
		if (cer == null || cer.length() == 0) {
			mAuth.setVisibility(View.VISIBLE);
		} else {
			mAuth.setVisibility(View.GONE);
		}
	}
	
	//点登录按钮,跳出加载界面
	private void StartLoading()
	{
		// Stores the trimmed form values for CMLoadingUI to read; request code 1 is the one
		// onActivityResult handles.
		CMGlobal gl = CMGlobal.getInstance();
		
		gl.mLoginUIData.mAutoLogin 	= mChkAutoLogin.isChecked();
		gl.mLoginUIData.mEid 		= getResources().getString(R.string.eidname);
		gl.mLoginUIData.mUserName 	= mEditUsername.getText().toString().trim();
		gl.mLoginUIData.mPassWord 	= mEditPassword.getText().toString().trim();
		gl.mLoginUIData.mSmsCode	= mEditAuthcode.getText().toString().trim();
		
		Intent result = new Intent();
		result.setClass(this, CMLoadingUI.class);
		startActivityForResult(result,1);	
	}
	
	//加载页面结束,判断是否登录成功
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == 1)
		{
			if(resultCode == RESULT_OK)
			{
				CMGlobal gl = CMGlobal.getInstance();
				// This screen stays in the back stack beneath CMMainUI.
				gl.mLoginUIData.mblogin = true;
				gl.mLoginUIData.mLogout = false;
				
				Intent result = new Intent();
				result.setClass(this, CMMainUI.class);
				startActivity(result);
			}
			else
			{
				// After a failed login, isFirstLogin for the typed username decides whether the
				// auth-code panel is shown.
				if (mLogin.isFirstLogin(mEditUsername.getText().toString())) {
					mAuth.setVisibility(View.VISIBLE);
				} else {
					mAuth.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void OnSMSCode(int Result) {
		// A reply that arrives after onDestroy finds mTimer null and is ignored.
		if (mTimer == null)
			return;
		if (Result == 0) {
			Toast.makeText(CMLoginUI.this, R.string.authsuccess, Toast.LENGTH_SHORT).show();
			
			// The first tick runs at once and shows (60), then (59) and so on down to (1). On the
			// 61st tick mCurrent is 0, so the task stops and the button is enabled again with its
			// normal label.
			mCurrent = mTimeout;
			mTaskCount = new TimerTask() {
				@Override
				public void run() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mCurrent > 0) {
								mBtnAuthcode.setText(String.format("%s(%d)", getString(R.string.getauthcode), mCurrent));
							} else {
								// This cancel() belongs to the enclosing TimerTask, so it stops
								// only this countdown; the Timer stays usable for the next code.
								cancel();
								EnableSMSCode(true);
							}
							mCurrent--;
						}
					});
				}
			};

			mTimer.scheduleAtFixedRate(mTaskCount, 0, 1000);
			
		} else {
			// The button is re-enabled before the message is picked; -17 and -28 have their own
			// messages and every other code gets the generic one.
			EnableSMSCode(true);
			
			if (Result == -17) {
				Toast.makeText(CMLoginUI.this, getString(R.string.userorpasserror), Toast.LENGTH_SHORT).show();
			} else if (Result == -28) {
				Toast.makeText(CMLoginUI.this, getString(R.string.nobingingphone), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(CMLoginUI.this, getString(R.string.authwrong), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Login results are handled in CMLoadingUI, so this screen ignores this callback.
	 */
	@Override
	public void OnLogin(int Result, int HasNewVersion) {
	}
	
	/**
	 * Enables or disables the button; only true resets the label, false leaves it as the caller set it.
	 */
	public void EnableSMSCode(boolean b) {
		mBtnAuthcode.setEnabled(b);
		if (b == true) {
			mBtnAuthcode.setText(R.string.getauthcode);
		}

	}
}
