/*
 * Runs the login for the credentials that CMLoginUI left in CMGlobal's mLoginUIData. It shows the
 * enterprise title, slogan and a spinning image while it works. onResume starts the login: an
 * offline login behind a dialog when CurrentType is 0, otherwise an online one. A successful
 * OnLogin starts the category update, and OnUpdateDataFinish checks the categories and ends the
 * screen with RESULT_OK or a failure toast. onPause cancels a login that is still running, and
 * onDestroy cancels every helper that still exists.
 */
package com.soldenor.mlplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMEnterpriseInfo;
import com.soldenor.mlplayer.business.CMLogin;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.CMUpdate;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TADImages;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

public class CMLoadingUI extends BaseActivity implements IMCommon.IMLoginListener, IMCommon.IMUpdateDataListener {
	/**
	 * Set only once a login succeeds, so onDestroy has a category update to cancel only after that
	 * point.
	 */
	private CMCategory		mCategory = null;
	private CMLogin 		mLogin = null;
	private CMUpdate 		mUpdate = null;
	private TextView        textView = null;
	/**
	 * Holds the URL of image item 0 from a successful login; GoMain waits only when this is
	 * non-empty.
	 */
	private String          imgUrl = null;
	/**
	 * GoMain measures elapsed time from startTime to endTime and returns early if either is still
	 * 0.
	 */
	private long            startTime = 0;
	private long            endTime = 0;
	private ImageView       mImageView;
	/**
	 * On cancel, this stamps startTime, shows the default login background and hands off to
	 * GoMain.
	 */
	private WebImageCache.ImageLoadingCancellListener listener = new WebImageCache.ImageLoadingCancellListener() {
		
		@Override
		public void cancelLoading() {
			startTime = System.currentTimeMillis();
			mImageView.setBackgroundResource(R.drawable.login_bg);
			GoMain();
		}

		@Override
		public void LoadingCachefinish() {
			
		}
	};
	/**
	 * Makes the same first-run guide choice as GoMain's runnable, but immediately and with no
	 * timing.
	 */
	private WebImageCache.ImageLoadingCancellListener mListener = new WebImageCache.ImageLoadingCancellListener() {
		
		@Override
		public void cancelLoading() {
			
			// The guide flag defaults to true, so only the very first run opens CMLeadUI; the flag
			// is then stored as false, and the return from CMLeadUI lands in onActivityResult.
			SharedPreferences shared = getSharedPreferences("guide", 0);
			boolean bFirst = shared.getBoolean("act_first", true);
			if(bFirst)
			{
				Intent intent = new Intent();
				intent.setClass(CMLoadingUI.this, CMLeadUI.class);
				startActivityForResult(intent, 0);

				SharedPreferences.Editor ed = shared.edit();
				ed.putBoolean("act_first", false);
				ed.commit();
			}
			else
			{
				setResult(RESULT_OK);
				finish();
			}
		}

		@Override
		public void LoadingCachefinish() {
			
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_loading);
		
		// Creates the login helper once per instance; every later call in this screen goes through
		// it.
		if(mLogin == null)
		{
			mLogin = new CMLogin(this);
		}
		
		// The item is filled in by GetEnterpriseInfo from the stored enterprise id; an empty or
		// null title or slogan falls back to the app's own strings.
		CMEnterpriseInfo item = new CMEnterpriseInfo();
		
		item.SetID(CMGlobal.getInstance().mLoginUIData.mEid);
		mLogin.GetEnterpriseInfo(item);
		textView = (TextView) findViewById(R.id.textviewLogin);
		ImageView imageView = (ImageView) findViewById(R.id.loadingimage);
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
		imageView.startAnimation(operatingAnim);

		TextView textlogo = (TextView) findViewById(R.id.textlogo);
		TextView textlable = (TextView) findViewById(R.id.textlable);
		if (item.GetTitle() == null || item.GetTitle().equals(""))
			textlogo.setText(getString(R.string.app_name));
		else
			textlogo.setText(item.GetTitle());
		if (item.GetSlogan() == null || item.GetSlogan().equals(""))
			textlable.setText(getString(R.string.slogan));
		else
			textlable.setText(item.GetSlogan());
		
		if(mUpdate == null)
		{
			mUpdate = new CMUpdate(this);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(mLogin != null)
		{
			mLogin.CancelLogin();
			mLogin = null;
		}
		
		if(mCategory != null)
		{
			mCategory.Cancel();
			mCategory = null;
		}
		
		if(mUpdate != null)
		{
			mUpdate.Cancel();
			mUpdate = null;
		}
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
	}
	
	@Override
	public void onResume() {
		// Because the login starts here and onPause cancels a running one, a pause in mid-login
		// means a fresh login attempt on the next resume.
		super.onResume();
		// 0: no network, offer offline login
		if(CMGlobal.getInstance().CurrentType() == 0)
		{
			// OK logs in offline with the stored data. Cancel finishes without calling setResult,
			// so the caller receives RESULT_CANCELED.
			new AlertDialog.Builder(this)
			.setIcon(R.drawable.new_logo)
            .setTitle(getString(R.string.app_name))
            .setMessage(getString(R.string.offlinelogin))
            .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	CMGlobal.CMLoginUIData loginUIData = CMGlobal.getInstance().mLoginUIData;
                	mLogin.LoginOffline(loginUIData.mEid,loginUIData.mUserName,loginUIData.mPassWord,loginUIData.mAutoLogin );
                }
            })
            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	finish();
                }
			}).create().show();
		}
		else
		{
			CMGlobal.CMLoginUIData loginUIData = CMGlobal.getInstance().mLoginUIData;
			// The online login passes an empty string as the fourth argument and the SMS code that
			// CMLoginUI took from its auth field.
			mLogin.Login(loginUIData.mEid,
						loginUIData.mUserName,
						loginUIData.mPassWord,
						"",
						loginUIData.mAutoLogin,
						loginUIData.mSmsCode);
		}
	}
	
	
	@Override
	public void onPause() {
		
		if(mLogin.IsRunning())
		{
			mLogin.CancelLogin();
		}
		
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	//CMLogin
	@Override
	public void OnLogin(int Result, int HasNewVersion) {
		String sInfo = null;
		
		// Every non-zero Result closes the screen with its message; codes without a message of
		// their own get the unknown-error one.
		switch(Result)
		{
		// sInfo stays null here, so the screen stays open until OnUpdateDataFinish decides the
		// outcome.
		case 0:  //OK
			mCategory = CMCategory.GetInstance();
			mCategory.SetListener(this);
			mCategory.UpdateData();
			textView.setText(R.string.loadingmsg);
			TADImages mImages = new TADImages();
			if (mLogin != null)
			{
				// The first image item's URL is saved under "advertisement"/"imageurl" only when
				// it is non-null; an earlier saved URL is otherwise kept.
				mLogin.GetImagesItem(0, mImages);
				imgUrl = mImages.GetImage();
				if (imgUrl != null)
				{
					SharedPreferences shared = getSharedPreferences("advertisement", 0);
					SharedPreferences.Editor editor = shared.edit();	
					editor.putString("imageurl", imgUrl);
					editor.commit();
				}
			}
			break;
		case 1:
			sInfo = getText(R.string.netdisconnect).toString();
			break;
		case 2:
			sInfo = getText(R.string.nettimeout).toString();
			break;
		case -1:
			sInfo = getText(R.string.unknownerror).toString();
			break;
		case -3:
			sInfo = getText(R.string.versionerror).toString();
			break;
		case -5:
			sInfo = getText(R.string.smscode_error).toString();
			// Clearing the stored cer makes CMLoginUI.showAuth show the auth-code panel again when
			// that screen resumes.
			CMSettings.GetInstance().setCer("");
			break;
		case -6:
			sInfo = getString(R.string.cer_error);
			CMSettings.GetInstance().setCer("");
			break;
		case -10:
			sInfo = getText(R.string.userorpasserror).toString();
			break;
		case -12:
			sInfo = getText(R.string.userusing).toString();
			break;
		case -13:
			sInfo = getText(R.string.userdisabled).toString();
			break;
		default:
			sInfo = getText(R.string.unknownerror).toString();
			break;
		}
		
		if(sInfo != null)
		{
			Toast.makeText(this, sInfo, Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	//CMCategory
	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		// One "app" item with no children fails the whole load. For example, if item 1 of 3 is
		// such an item, the loop stops at i=1 and item 2 is never checked. After that, zero top
		// items also fail, and anything else returns RESULT_OK.
		if(Result == 0)
		{
			CMCategory pCategory = CMCategory.GetInstance();
			for(int i = 0; i < pCategory.GetItemCount(); i++)
			{
				CMCategoryItem pItem = new CMCategoryItem();
				pCategory.GetItem(i,pItem);
				if(pItem.GetType().equals("app"))
				{
					if(pItem.ChildItemCount() <= 0)
					{
						Toast.makeText(this, getText(R.string.loadingmsgfail).toString(), Toast.LENGTH_SHORT).show();
						finish();
						return;
					}
				}
			}
			
			int count = pCategory.TopItemCount();
			if(count == 0)
			{
				Toast.makeText(this, getText(R.string.loadingmsgfail).toString(), Toast.LENGTH_SHORT).show();
				finish();
			}
			else
			{
				setResult(RESULT_OK);
				finish();
			}
		}
		else
		{
			// Any non-zero update result gets the same network message and closes the screen.
			Toast.makeText(this, getText(R.string.network).toString(), Toast.LENGTH_SHORT).show();
			finish();	
		}
		
	}
	
	@Override
	public void OnSMSCode(int Result) {
		
	}
	
	/**
	 * With no image URL, the wait is 0. With a URL, the time already spent counts against 3000 ms:
	 * startTime 1000 and endTime 1800 give 3000-800 = 2200 ms. If endTime is before startTime, the
	 * wait is the full 3000.
	 */
	private void GoMain()
	{
		long waitTime = 0;
		if (imgUrl != null && !imgUrl.equals(""))
		{
			if (startTime == 0 || endTime == 0)
				return;
			else
			{
				if (endTime < startTime)
					waitTime = 3000;
				else
				{
					waitTime = 3000 - (endTime - startTime);
				}
			}
		}
		mImageView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				SharedPreferences shared = getSharedPreferences("guide", 0);
				boolean bFirst = shared.getBoolean("act_first", true);
				if(bFirst)
				{
					Intent intent = new Intent();
					intent.setClass(CMLoadingUI.this, CMLeadUI.class);
					startActivityForResult(intent, 0);

					SharedPreferences.Editor ed = shared.edit();
					ed.putBoolean("act_first", false);
					ed.commit();
				}
				else
				{
					setResult(RESULT_OK);
					finish();
				}
			}
		}, waitTime);
	}
	
	/**
	 * Any return from CMLeadUI, whatever its resultCode, ends this screen with RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		setResult(RESULT_OK);
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}

}
