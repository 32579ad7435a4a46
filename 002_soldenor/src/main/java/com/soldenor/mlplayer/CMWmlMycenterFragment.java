/*
 * Shows a web page in a WebView in one of two modes, chosen by the arguments. A non-empty detail
 * URL gives the "my" title and a right button that pushes a new instance in rank mode, built with
 * an empty detail URL and the same rank URL; otherwise the rank URL is loaded under the
 * points-rank title. The cache mode follows the offline state from CMGeneral. A wait indicator
 * starts before loading and is cancelled when a page finishes; a load error reveals a layout whose
 * button only shows a network toast.
 */
package com.soldenor.mlplayer;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.zydx.R;

public class CMWmlMycenterFragment extends BaseFragment {

	private WebView webview = null;
	private LinearLayout weblinear = null;
	private ImageButton webImage = null;
	/**
	 * Both start as "" so the equals checks in onActivityCreated work when no arguments were set.
	 */
	private String sDetailUrl = "";
	private String sRankUrl = "";

	public CMWmlMycenterFragment() {
	}

	public static CMWmlMycenterFragment newInstance(String detailurl,String rankurl) {
		CMWmlMycenterFragment f = new CMWmlMycenterFragment();
		Bundle args = new Bundle();
		// These keys are read back in onCreateView.
		args.putString("cdetailurl", detailurl);
		args.putString("cUrl", rankurl);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bd = getArguments();
		if (bd != null) {
			sDetailUrl = bd.getString("cdetailurl");
			sRankUrl = bd.getString("cUrl");
		}
		return inflater.inflate(R.layout.wmlparse, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CMGeneral general = new CMGeneral();
		setLeftBack();

		// The mode is decided by whether a detail URL was given.
		if (!sDetailUrl.equals("")) {
			setRightNaviImg(R.drawable.cmmycenter_right_back);
			setTitle(getString(R.string.mytitle));
		} else {
			setRightNaviNone();
			setTitle(getString(R.string.pointsrank));
		}
		webview = (WebView) getActivity().findViewById(R.id.webview);
		weblinear = (LinearLayout) getView().findViewById(R.id.weblinear);
		webImage = (ImageButton) getView().findViewById(R.id.web_continue);

		setRightOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty rank URL makes the right button do nothing.
				if (!sRankUrl.equals("")) {
					CMWmlMycenterFragment fragment = CMWmlMycenterFragment.newInstance("",
							sRankUrl);
					((BaseActivity) getActivity())
							.PushFragmentToDetails(fragment);
				}
			}
		});

		WebSettings webSeting = webview.getSettings();
		
		
		// Offline, LOAD_CACHE_ELSE_NETWORK serves cached pages even when stale and only then goes
		// to the network; online, LOAD_DEFAULT follows normal HTTP caching.
		if (!general.IsOffline()) {
			webSeting.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSeting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WDWebViewClient());
		startWait();
		if (!sDetailUrl.equals("")) {
			LoadUrl(sDetailUrl);
		} else {
			LoadUrl(sRankUrl);
		}
	}

	/**
	 * Null or empty URLs are ignored, so nothing is loaded.
	 */
	private void LoadUrl(String surl) {
		if (surl != null && surl.length() > 0) {
			webview.loadUrl(surl);
		}
	}

	public class WDWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false keeps link navigation inside this WebView instead of handing it to
			// another app.
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			cancelWait();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// The error layout's button shows the network toast without reloading the page.
			weblinear.setVisibility(View.VISIBLE);
			webImage.setOnClickListener(mInvalidOnClickListerner);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	View.OnClickListener mInvalidOnClickListerner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Toast.makeText(getActivity(), getString(R.string.network),
					Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (webview != null) {
			// The WebView is destroyed together with the fragment's view.
			webview.destroy();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
