/*
 * Shows a web page in a WebView, using the title and URL from the intent extras keyed by cTitle
 * and cUrl. This happens only when the global login data says the user is logged in; otherwise
 * control goes to BackToLogin and no WebView is set up. Clicked links load inside the same WebView
 * through WDWebViewClient. Hardware acceleration is requested on API 11 and above, and touches on
 * the page are consumed while any fragment is on the back stack.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soldenor.zydx.R;

import java.lang.reflect.Field;

public class CMFlashUI extends BaseActivity {
	private WebView webview = null;
	/**
	 * These intent-extra keys carry a CMWmlUI prefix, so callers must put their extras under
	 * exactly these strings.
	 */
	public static final String cTitle = "com.soldenor.mlplayer.CMWmlUI.title";
	public static final String cUrl = "com.soldenor.mlplayer.CMWmlUI.url";
	public static final String cType = "com.soldenor.mlplayer.CMWmlUI.type";

	View.OnClickListener mCloseOnClickListener = new View.OnClickListener()
	{
		public void onClick(View view) {
			CMFlashUI.this.onBackPressed();
		}
	};
	
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.flash);
		CMGlobal global = CMGlobal.getInstance();
		// On the not-logged-in path webview stays null, which is why onDestroy checks it before
		// destroying.
		if (!global.mLoginUIData.mblogin)
		{
			global.BackToLogin(this);
		}
		else
		{
			webview = (WebView) findViewById(R.id.webview);
			webview.setHorizontalScrollBarEnabled(false);
			webview.setVerticalScrollBarEnabled(false);
			setTitle(getIntent().getStringExtra(cTitle));
			setLeftBack();
			
			// Build.VERSION.SDK is the API level as a string; the hardware-acceleration window
			// flag exists from level 11 on.
			if (Integer.valueOf(android.os.Build.VERSION.SDK) >= 11){

				// The compiled constant is the fallback; the reflective read below replaces it
				// with the runtime value, and any exception is only printed, so the fallback is
				// still applied.
				int FLAG_HARDWARE_ACCELERATED = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
				try {
					Field f = WindowManager.LayoutParams.class.getDeclaredField("FLAG_HARDWARE_ACCELERATED");
					try{
						f.setAccessible(true);
						FLAG_HARDWARE_ACCELERATED = f.getInt(null);
					}catch(IllegalArgumentException e){
						e.printStackTrace();
					}catch(IllegalAccessException e){
						e.printStackTrace();
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
				// 开启硬件加速
				getWindow().setFlags(FLAG_HARDWARE_ACCELERATED, FLAG_HARDWARE_ACCELERATED);
			}
			
			webview.getSettings().setJavaScriptEnabled(true);
			webview.setWebViewClient(new WDWebViewClient());
			webview.setOnTouchListener(webviewTouchListener);
			// LoadUrl ignores a null or empty URL, leaving the WebView blank.
			LoadUrl(getIntent().getStringExtra(cUrl));
		}
	}
	
	@Override
	protected void onDestroy() {
		if (webview != null) {
			webview.destroy();
		}
		super.onDestroy();
	}
	
	final class WDWebViewClient extends WebViewClient {
		/**
		 * Loading the URL in the same view and returning true keeps link navigation inside this
		 * WebView instead of handing it to another app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	public void LoadUrl(String url)
	{
		if (url !=null && url.length() > 0 )
		{
			webview.loadUrl(url);
		}
	}
	
	View.OnTouchListener webviewTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			FragmentManager fg = getSupportFragmentManager();
			// Returning true consumes the touch, so the WebView gets no input while a fragment
			// sits on the back stack above it; with zero entries it returns false and the WebView
			// handles touches normally.
			int count = fg.getBackStackEntryCount();
			if (count > 0) {
				return true;
			} else {
				return false;
			}
		}
	};
	
	View.OnClickListener mFavoriteOnClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			CMGlobal global = CMGlobal.getInstance();
			// Favorites the item held in the global flash UI data, not anything derived from the
			// loaded URL.
			global.FavoriteItem(CMFlashUI.this, global.mFlashUIData.item);
		}
	};
}
