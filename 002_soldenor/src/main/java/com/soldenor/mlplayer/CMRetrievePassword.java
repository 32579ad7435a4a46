/*
 * Runs the first stage of password recovery: the user enters an account and phone number, requests
 * an SMS code through CMLogin, then submits account, phone and code through CMRetrievePass.
 * OnSMSCode starts a once-per-second countdown on mTimer that keeps the code button disabled for
 * about a minute, and it posts each tick to mHandler so the button is changed on the UI thread. On
 * success, OnRequestFinish opens CMModifyPassword with the account and code, and onActivityResult
 * closes this screen when that activity returns result 2. onDestroy cancels the timer and drops
 * pending posts, and OnSMSCode checks for that.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMLogin;
import com.soldenor.mlplayer.business.CMRetrievePass;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.zydx.R;

import java.util.Timer;
import java.util.TimerTask;

public class CMRetrievePassword extends BaseActivity implements IMCommon.IMLoginListener,IMCommon.IMSimpleResultListener{
	private EditText mEditUsername = null;
	private EditText mEditPhoneId = null;
	private EditText mEditAuthcode = null;
	private Button mBtnAuthcode = null;
	private Button mBtnNext = null;
	private CMLogin mLogin = null;
	
	private CMRetrievePass mRetrievePwd;
	
	/**
	 * Countdown length in ticks; with the 1000 ms period below, that is one tick per second.
	 */
	static final int mTimeout = 60;
	
	/**
	 * Passed unchanged as the last argument of RequestSMSCode.
	 */
	private String FindPwd = "findpwd";
	
	private View loadProgress = null;
	
	public static CMRetrievePassword newInstance(){
		CMRetrievePassword fg = new CMRetrievePassword();
		return fg;
	}
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieve_password);
		
		// Created before the code button's listener that calls it is registered.
		if(mLogin == null)
			mLogin = new CMLogin(this);
		
		setTitle(R.string.retrievepwd);
		
		setLeftBack();
		
		mEditUsername = (EditText) findViewById(R.id.EditUsername);
		mEditPhoneId = (EditText) findViewById(R.id.EditPhoneId);
		mEditAuthcode = (EditText) findViewById(R.id.EditAuthcode);
		mBtnAuthcode = (Button) findViewById(R.id.getauthcode);
		loadProgress = findViewById(R.id.dialog_view);
		
		mBtnNext = (Button) findViewById(R.id.BtnNext);
		mBtnNext.setOnClickListener(mNextListener);
		
		mBtnAuthcode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String sName = mEditUsername.getText().toString();
				mEditPhoneId.getText().toString();
				//如果账号为空，则提示输入账号
				if(mEditUsername.getText().toString().length() <= 0) {
					Toast.makeText(CMRetrievePassword.this, getText(R.string.userempty).toString(), Toast.LENGTH_SHORT).show();
				}
				//如果手机号码为空，提示输入手机号码
				else if (mEditPhoneId.getText().toString().length() <= 0) {
					Toast.makeText(CMRetrievePassword.this, getText(R.string.phoneempty).toString(), Toast.LENGTH_SHORT).show();
				}
				else if (mLogin.RequestSMSCode(sName, getResources().getString(R.string.eidname), "", mEditPhoneId.getText().toString(), FindPwd)) {
					EnableSMSCode(false);
					mBtnAuthcode.setText(R.string.getingauth);

				    // Clears any older code so the one from the new SMS is entered fresh.
				    mEditAuthcode.setText("");
				    mEditPhoneId.setFocusable(true);
				}
			}
		});
		
	}
	
	private void startWait(){
		if(loadProgress!=null)
			loadProgress.setVisibility(View.VISIBLE);
	}
	
	private void cancelWait(){
		if(loadProgress!=null)
			loadProgress.setVisibility(View.GONE);
	}
	
	private View.OnClickListener mNextListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each field is checked in turn, untrimmed, and the first empty one stops the flow
			// with its own message.
			if (mEditUsername.getText().toString().length() <= 0) {
				Toast.makeText(CMRetrievePassword.this,
						getText(R.string.userempty).toString(),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (mEditPhoneId.getText().toString().length() <= 0) {
				Toast.makeText(CMRetrievePassword.this,
						getText(R.string.phoneempty).toString(),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (mEditAuthcode.getText().toString().length() <= 0) {
				Toast.makeText(CMRetrievePassword.this,
						getText(R.string.checkcodeempty).toString(),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// 开始找回密码流程
			retrievePwd();
		}
	};
	
	/**
	 * Created once and reused; Next stays disabled until OnRequestFinish answers.
	 */
	private void retrievePwd(){
		if(mRetrievePwd == null)
			mRetrievePwd = new CMRetrievePass(CMRetrievePassword.this);
		
		startWait();
		mBtnNext.setEnabled(false);
		mRetrievePwd.FindPWD(mEditUsername.getText().toString(),
				mEditPhoneId.getText().toString(), 
				mEditAuthcode.getText().toString());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 1 is the CMModifyPassword launch in OnRequestFinish, and result 2 from it closes
		// this screen as well.
		if(requestCode == 1 && resultCode == 2)
			finish();
	}


	/**
	 * Left empty; only OnSMSCode from the login listener is used on this screen.
	 */
	@Override
	public void OnLogin(int Result, int HasNewVersion) {
		
		
	}

	@Override
	public void OnSMSCode(int Result) {
		if (mTimer == null)
			return;
		// Success starts the countdown; any failure re-enables the button at once and picks a
		// message by code.
		if (Result == 0) {
			Toast.makeText(CMRetrievePassword.this, R.string.checkcodesendsuccess, Toast.LENGTH_SHORT).show();
			
			// Reset before scheduling, so each successful send counts down from the full 60.
			mCurrent = mTimeout;

			// 创建定时器
			mTaskCount = new TimerTask() {
				@Override
				public void run() {

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Example: mCurrent starts at 60, ticks 1 to 60 show "(60)" down to
							// "(1)", and on tick 61 it is 0, so the task stops and the button
							// reopens, about 60 s after the send; the decrement follows the check,
							// leaving -1.
							if (mCurrent > 0) {
								mBtnAuthcode.setText(String.format("%s(%d)",
										getString(R.string.getcheckcode),
										mCurrent));
							} else {
								// This is the enclosing TimerTask's cancel, which stops further
								// ticks while mTimer stays usable for a later countdown.
								cancel();

								// 定时器停止时,允许重新获取验证码
								EnableSMSCode(true);
							}

							mCurrent--;
						}

					});
				}
			};
			// 开启定时器
			mTimer.scheduleAtFixedRate(mTaskCount, 0, 1000);
			
		} else {
			EnableSMSCode(true);

			if (Result == -17) {
				Toast.makeText(CMRetrievePassword.this,
						getString(R.string.userorphonewrong),
						Toast.LENGTH_SHORT).show();

			} else if (Result == -28) {
				Toast.makeText(CMRetrievePassword.this,
						getString(R.string.nobingingphone), Toast.LENGTH_SHORT)
						.show();
			} else {

				Toast.makeText(CMRetrievePassword.this,
						getString(R.string.getcheckcodewrong),
						Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	
	/**
	 * Enables or disables the SMS button; true also restores the button label.
	 */
	public void EnableSMSCode(boolean b) {
		mBtnAuthcode.setEnabled(b);

		if (b)
			mBtnAuthcode.setText(R.string.getcheckcode);
	}
	
	private int mCurrent = 0;
	private Timer mTimer = new Timer();
	private TimerTask mTaskCount = null;
	private Handler mHandler = new Handler();

	@Override
	protected void onDestroy() {
		// A code that is answered after this starts no countdown.
		mTimer.cancel();
		mTimer = null;
		// Drops any tick that was already posted so none touches the button after destroy.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void OnRequestFinish(int Result) {
		// Re-enabled for every result so the user can retry.
		cancelWait();
		mBtnNext.setEnabled(true);
		
		if (Result == 0) {
			// Passes the account and code on; request code 1 matches the check in
			// onActivityResult.
			Intent intent = new Intent(this, CMModifyPassword.class);
			intent.putExtra("name", mEditUsername.getText().toString());
			intent.putExtra("checkcode", mEditAuthcode.getText().toString());
			startActivityForResult(intent, 1);
		} else if (Result == 8) {
			Toast.makeText(
					CMRetrievePassword.this,
					String.format(
							getString(R.string.notsupportoffline),
							getText(R.string.menupwdchange).toString()),
					Toast.LENGTH_SHORT).show();
		}
		else if(Result == -28){
			Toast.makeText(CMRetrievePassword.this,
					getString(R.string.nobingingphone), Toast.LENGTH_SHORT).show();
		}
		else if(Result == -17){
			Toast.makeText(CMRetrievePassword.this,
					getString(R.string.userorphoneerror), Toast.LENGTH_SHORT)
					.show();
		}
		else {
			Toast.makeText(CMRetrievePassword.this,
					getText(R.string.checkcodewrong).toString(),
					Toast.LENGTH_SHORT).show();
		}
	}
}
