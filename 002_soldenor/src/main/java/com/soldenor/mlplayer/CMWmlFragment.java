package com.soldenor.mlplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.baidu.android.common.logging.Log;
import com.soldenor.mlplayer.business.CMComment;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.zydx.R;

public class CMWmlFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener ,IMCommon.IMRatingListener,IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener{
	private WebView webview = null;
	/**
	 * Selects layout and behaviour, compared without case: "course" gets the course layout and the
	 * more-actions popup, "course" and "news" load mComment early, and any other value uses the
	 * plain layout.
	 */
	private String sflag = "";
	private String sClassId = "";
	private String sClasswareId = "";
	/**
	 * True when the item was already rated: the like button starts selected, and tapping it shows
	 * the duplicate-rating toast instead of rating again.
	 */
	private boolean sClasswareIsrate = false;
	/**
	 * Shared item from CMGlobal.mWmlUIData, used for the title, the comment count, sending course
	 * comments, rating and share data.
	 */
	private TBrowserItem mComment = null;
	private EditText mEditComment = null;
	private LinearLayout rCommit = null;
	/**
	 * More-actions popup; popdata creates it only in the course branch.
	 */
	private PopupWindow pop = null;
	/**
	 * Comment-entry popup; popcomment creates it on every onActivityCreated, before any branch can
	 * show it.
	 */
	private PopupWindow mPopComment = null;
	private Button buttonMore = null;
	/**
	 * Stays true when the global item is null; otherwise it copies the item's setting and is
	 * passed on to CMCommentFragment.
	 */
	boolean mEnableComment=true;
	/**
	 * Limit on the trimmed comment length; longer input is rejected with a toast before anything
	 * is sent.
	 */
	private static final int COMMENT_MAX = 200;
	
	/**
	 * Each value is stored under the key that onCreateView and onActivityCreated read back;
	 * sClasswareIsrate is unboxed by putBoolean, so it must not be null.
	 */
	public static CMWmlFragment newInstance(String stitle, String surl, String stype, String sflag, 
			String sClassId, String sClasswareId, String sClasswareDate, Boolean sClasswareIsrate, int sClasswarePv)
	{
		CMWmlFragment f = new CMWmlFragment();

        Bundle args = new Bundle();
        args.putString("cTitle", stitle);
        args.putString("cUrl", surl);
        args.putString("cType", stype);
        args.putString("sflag", sflag);
        args.putString("sClassId", sClassId);
        args.putString("sClasswareId", sClasswareId);
        args.putString("sClasswareDate", sClasswareDate);
        args.putBoolean("sClasswareIsrate", sClasswareIsrate);
        args.putInt("sClasswarePv", sClasswarePv);
        f.setArguments(args);
        
        return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = null;
		
		// Without arguments the fields keep their empty-string and false defaults.
		Bundle bd = getArguments();
		if(null != bd){
			sflag = bd.getString("sflag");
			sClassId = bd.getString("sClassId");
			sClasswareId = bd.getString("sClasswareId");
			sClasswareIsrate=bd.getBoolean("sClasswareIsrate");
		}
		
		// Both layouts must supply R.id.webview and R.id.wmbutton, since onActivityCreated looks
		// up both whichever layout was inflated.
		if (sflag.equalsIgnoreCase("course")){
			v = inflater.inflate(R.layout.new_course_wmldetail, container, false);

		}else{
			v = inflater.inflate(R.layout.wmlparse, container, false);
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Used only for the offline check that picks the WebView cache mode further down.
		CMGeneral general = new CMGeneral();
		
		setLeftBack();
		
		webview = (WebView) getView().findViewById(R.id.webview);
		
		// With no global item, mEnableComment keeps its default of true.
		if(CMGlobal.getInstance().mWmlUIData.item != null){
			mEnableComment = CMGlobal.getInstance().mWmlUIData.item.GetEnablecomment();
		}	
		// mComment comes from the shared CMGlobal item. For course and news it is loaded here, and
		// the listeners route rating and update results back here.
		if (sflag.equalsIgnoreCase("course") || sflag.equalsIgnoreCase("news"))
		{
			CMGlobal gl = CMGlobal.getInstance();
			mComment = gl.mWmlUIData.item;
			mComment.Refresh();
			mComment.SetListener(this, this);
		}
		
		// Built before the branches because both the course popup's comment button and the plain
		// branch's right button show mPopComment.
		popcomment();
		
		
		// Local file pages get no right navigation and no comment button; the title comes from the
		// shared item.
		if (getArguments().getString("cUrl").startsWith("file://") )
		{
			setRightNaviNone();
			setTitle(mComment.GetTitle());
			buttonMore = (Button) getView().findViewById(R.id.wmbutton);
			buttonMore.setVisibility(View.GONE);
		}
		else if (!sflag.equals("") && sflag.equalsIgnoreCase("course"))
		{
			// Course pages: the right image toggles the actions popup, and the button shows the
			// count followed by the label, e.g. count 3 gives "3" plus the coursecomment text.
			setRightNaviImg(R.drawable.qa_title_right);
			buttonMore = (Button) getView().findViewById(R.id.wmbutton);
			int count = mComment.GetCommentcount();
			buttonMore.setText(String.valueOf(count)+getString(R.string.coursecomment));
			buttonMore.setVisibility(View.VISIBLE);
			buttonMore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the comment list as a dialog with request code 1, so the added count
					// comes back through onFragmentResult.
					CMCommentFragment fragment = CMCommentFragment
							.newInstance(getArguments().getString("cTitle"),
									sClassId, sflag, sClasswareId, mEnableComment);

					((BaseActivity) getActivity()).startDialogFragmentForResult(fragment,
							1,CMWmlFragment.this);
				}
			});

			// Must run before the right-click listener is set, because that listener uses pop.
			popdata();
			setRightOnClick(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// A second tap on the same button closes the popup.
					if (pop.isShowing())
					{
						pop.dismiss();
					}
					else
					{
						// The popup drops below the anchor, offset 15 pixels down.
						pop.showAsDropDown(v, 0, 15);
						pop.update();
					}
					
				}
			});
		}
		else
		{
			// A value of exactly 1 replaces the title with the checksort string.
			if (getArguments().getInt("sClasswarePv")==1)
			{
				setTitle(getString(R.string.checksort));
			}
			// An empty type leaves the plain page with no comment button and no right-button
			// action.
			if (getArguments().getString("cType").length() > 0)
			{
				setRightNaviImg(R.drawable.top_button_comment);
				
				setRightOnClick(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if (mPopComment.isShowing())
						{
							mPopComment.dismiss();
						}
						else
						{
							mPopComment.showAtLocation(webview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							mPopComment.update();
						}
						
					}
				});
				
				buttonMore = (Button) getView().findViewById(R.id.wmbutton);
				// mComment is loaded earlier only for course and news, so other flags read the
				// global item here.
				if (mComment == null) {
					mComment = CMGlobal.getInstance().mWmlUIData.item;
				}
				buttonMore.setText(String.valueOf(mComment.GetCommentcount())+getString(R.string.coursecomment));
				buttonMore.setVisibility(View.VISIBLE);
				// Unlike the course branch, this listener passes sClasswareId as the class id and
				// an empty courseware id.
				buttonMore.setOnClickListener(mCommentOnClickListener);
				
				// When the item disables comments only the right button is removed; the count
				// button stays visible.
				TBrowserItem item = new  TBrowserItem();
				item=CMGlobal.getInstance().mWmlUIData.item;
				if(item != null ){
					if(!item.GetEnablecomment()){
						setRightNaviNone();
					}
				}
				Log.e("comment enable",""+item.GetEnablecomment());
			}
		}
		
		WebSettings webSeting = webview.getSettings(); 
        // Overview mode with a wide viewport fits the page to the screen width; pinch zoom is
        // allowed while the built-in zoom controls stay hidden.
        webSeting.setLoadWithOverviewMode(true);  
        webSeting.setUseWideViewPort(true);  
        webSeting.setJavaScriptEnabled(true);
        webSeting.setBuiltInZoomControls(false); 
		webSeting.setSupportZoom(true);
		
		// Online pages use normal caching; offline, cached copies are used even when stale, and
		// the network is tried only for missing ones.
		if (!general.IsOffline()) {
			
			webSeting.setCacheMode(WebSettings.LOAD_DEFAULT);  
			
		}else {
			
			webSeting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  
		    			
		}
		
		// The view client drives the wait indicator, errors and link routing; the chrome client
		// handles geolocation prompts and fullscreen views.
		webview.setWebViewClient(new WDWebViewClient());
		webview.setWebChromeClient(mChromeClient);
		
		// LoadUrl ignores a null or empty URL, so the view then stays blank.
		LoadUrl(getArguments().getString("cUrl"));
	}
	
	private void  popcomment(){
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.wml_course_comment, null);
		// The transparent background lets outside touches dismiss the popup.
		mPopComment = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopComment.setOutsideTouchable(true);
		mPopComment.setFocusable(true);
		mPopComment.setBackgroundDrawable(new ColorDrawable(0));
		mPopComment.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
		// Resize mode lets the window shrink above the keyboard so the edit box stays visible.
		mPopComment.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		rCommit = (LinearLayout) view.findViewById(R.id.commitrepaly);
		mEditComment = (EditText) rCommit.findViewById(R.id.edit);
		mEditComment.setHint(getString(R.string.addcomment));
		((Button) rCommit.findViewById(R.id.replaycomit)).setOnClickListener(mCommentListener);
		
	}

	private void  popdata(){
		View view  = LayoutInflater.from(getActivity()).inflate(R.layout.new_pop_course, null);
		// Alpha 230 out of 255 makes the popup background about 90 percent opaque.
		view.getBackground().setAlpha(230);
		// -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the popup sizes to its content in both
		// directions.
		pop =  new PopupWindow(view,-2,-2);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new ColorDrawable(0));
		Button commentButton = (Button)view.findViewById(R.id.commentbutton);
		commentButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Hides the keyboard and closes the actions popup, then toggles the comment popup
				// at the bottom of the WebView.
				CMGlobal.HideIME(getActivity(), mEditComment);
				
				pop.dismiss();				
				if (mPopComment.isShowing())
				{
					mPopComment.dismiss();
				}
				else
				{
					mPopComment.showAtLocation(webview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					mPopComment.update();
				}			
			}
		});
		Button favoriteButton = (Button) view.findViewById(R.id.favoritebutton);
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CMGlobal gl = CMGlobal.getInstance();
				gl.FavoriteItem(getActivity(), gl.mWmlUIData.item);
				pop.dismiss();
			}
		});
		
		Button likeButton = (Button) view.findViewById(R.id.likebutton);
		// The starting state reflects a rating made before this screen opened.
		if(sClasswareIsrate)
		{
			likeButton.setSelected(true);
		}
		if (likeButton != null) {
			likeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pop.dismiss();
					// The button is marked at once; for a new rating the outcome arrives later in
					// OnRating as a toast.
					likeButton.setSelected(true);
					if(sClasswareIsrate)
					{
						Toast.makeText(getActivity(), getString(R.string.duplicaterating), Toast.LENGTH_SHORT).show();
					}
					else
					{
						mComment.RatingCourseinfo();
					}
				}
			});
		}
		
		Button share = (Button) view.findViewById(R.id.share);
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Packs the shared item's model, flag, title, description, thumbnail and id into
                // the bundle that CMInteractiveFragment receives.
                Bundle bundle = new Bundle();
                bundle.putInt("selectmode", 4);
                bundle.putInt("model", mComment.GetModel());
                bundle.putString("flag", mComment.GetFlag());
                bundle.putString("title", mComment.GetTitle());
                bundle.putString("desc", mComment.GetDescription());
                bundle.putString("image", mComment.GetThumbs());
                bundle.putString("sid", mComment.GetID());
                
                CMInteractiveFragment fragment = CMInteractiveFragment.newInstance(1, bundle);
                ((BaseActivity) getActivity()).PushFragmentToDetails(fragment);

            }
        });
	}
	/**
	 * Shows the wait indicator from page start to page finish and routes special links to native
	 * screens.
	 */
	public class WDWebViewClient extends WebViewClient{
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			cancelWait();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Replaces the failed page with a blank one and reveals empty layout 0 over it.
			webview.loadUrl("about:blank");
			
			getEmptyLayout(0).setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			startWait();
		}

		// ulp:// links open the matching native screen with the id after "="; video links start the player
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Branches are tried in order on the lower-cased URL and the first match handles the
			// link.
			if(url.toLowerCase().contains("ulp://") && url.toLowerCase().contains("gotoclass")){
				
				
				String newStr = "";
				
				if (!url.contains("&"))
				{
					newStr = url.substring(url.indexOf("=") + 1,
							url.length());
				}
				else
				{
					newStr = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));					
				}
				
				// The shared browser item is cleared before CMCourseInfoFragment is pushed with
				// the extracted id.
				CMGlobal.getInstance().mBrowserUIData.item = null;
				
				CMCourseInfoFragment fragment = CMCourseInfoFragment.newInstance(-1, newStr,1);
				((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
				
				return true;
				
			}else if(url.toLowerCase().contains("ulp://") && url.toLowerCase().contains("gotocourseware")) {
				
				String wareStr = "";
				
				if (!url.contains("&"))
				{
					wareStr = url.substring(url.indexOf("=") + 1,
							url.length());
				}
				else
				{
					wareStr = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));					
				}
				
				// This and the later ulp branches push with PushFragmentToDetailsWithPopAll, while
				// gotoclass uses PushFragmentToDetails.
				CMCourseWareFragment fragment = CMCourseWareFragment.newInstance(wareStr);
				
				((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				
				return true;
				
			}else if(url.toLowerCase().contains("ulp://") && url.toLowerCase().contains("gotonews")) {
				
				String wareStr = "";
				
				if (!url.contains("&"))
				{
					wareStr = url.substring(url.indexOf("=") + 1,
							url.length());
				}
				else
				{
					wareStr = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));					
				}
				CMNewWareFragment fragment = CMNewWareFragment.newInstance(wareStr);
				((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);

				return true;
			}
			else if(url.toLowerCase().contains("ulp://") && url.toLowerCase().contains("gotosurvey")) {
				
				String wareStr = "";
				
				if (!url.contains("&"))
				{
					wareStr = url.substring(url.indexOf("=") + 1,
							url.length());
				}
				else
				{
					wareStr = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));					
				}
				// Survey, exam and exercise links all open CMSurveyMedelFragment and differ only
				// in the first argument: 1, 3 or 2.
				CMSurveyMedelFragment fragment = CMSurveyMedelFragment.newInstance(1,wareStr,"","","",
						"",0,0,0,0,0,0,false,"",0,true);
				((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);

				return true;
			}
			else if(url.toLowerCase().contains("ulp://") && url.toLowerCase().contains("gotoexam")) {
				
				String wareStr = "";
				
				if (!url.contains("&"))
				{
					wareStr = url.substring(url.indexOf("=") + 1,
							url.length());
				}
				else
				{
					wareStr = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));					
				}
				CMSurveyMedelFragment fragment = CMSurveyMedelFragment.newInstance(3,wareStr,"","","",
						"",0,0,0,0,0,0,false,"",0,true);
				((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);

				return true;
			}
			else if(url.toLowerCase().contains("ulp://") && url.toLowerCase().contains("gotoexercise")) {
				
				String wareStr = "";
				
				if (!url.contains("&"))
				{
					wareStr = url.substring(url.indexOf("=") + 1,
							url.length());
				}
				else
				{
					wareStr = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));					
				}
				CMSurveyMedelFragment fragment = CMSurveyMedelFragment.newInstance(2,wareStr,"","","",
						"",0,0,0,0,0,0,false,"",0,true);
				((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);

				return true;
			}
			else if(url.toLowerCase().contains("ulp://") && url.toLowerCase().contains("gotoqa")) {
				
				String wareStr = "";
				
				if (!url.contains("&"))
				{
					wareStr = url.substring(url.indexOf("=") + 1,
							url.length());
				}
				else
				{
					wareStr = url.substring(url.indexOf("=") + 1,
							url.indexOf("&"));					
				}
				
				CMQDetailFromWmlFragment fragment = CMQDetailFromWmlFragment.newInstance(wareStr);
				((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				
				return true;
				
			}
			else if (url.contains("flag=course&_cwid=") || url.contains("3mv") || url.contains("mp4")) {
				
					
				// The player reads its item from the shared global, so the current item is copied
				// there before starting it.
				CMGlobal.getInstance().mPlayUIData.item = CMGlobal.getInstance().mWmlUIData.item;
					
				Intent mIntent = new Intent();
				mIntent.setClass(getActivity(), CMVideoUI.class);
				mIntent.putExtra("url", url);
				// The type extra is "video/3mv" for every matched link, including mp4 ones.
				mIntent.putExtra("type", "video/3mv");
				mIntent.putExtra("title", getArguments().getString("cTitle"));
					
				startActivity(mIntent);
				
				return true;
			}
			// Returning false lets the WebView load every other URL itself.
			return false;
		}
		
	}

	public void LoadUrl(String surl){
		if (surl != null && surl.length() > 0){
			webview.loadUrl(surl);
		}
	}
	
	private WebChromeClient mChromeClient = new WebChromeClient(){
		
		private View myView = null;
		private CustomViewCallback myCallback = null;
		
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			final String requestOrigin = origin;
			final GeolocationPermissions.Callback requestCallback = callback;
			Activity activity = getActivity();
			// With no live activity the request is still answered, as a denial, without showing a
			// dialog.
			if (activity == null || activity.isFinishing()) {
				requestCallback.invoke(requestOrigin, false, false);
				return;
			}
			// The dialog shows the requesting origin; OK grants, while Cancel or back denies, and
			// the last argument false keeps the answer from being remembered.
			new AlertDialog.Builder(activity)
					.setMessage(requestOrigin)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							requestCallback.invoke(requestOrigin, true, false);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							requestCallback.invoke(requestOrigin, false, false);
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							requestCallback.invoke(requestOrigin, false, false);
						}
					})
					.show();
		}
		
		@Override  
        public void onShowCustomView(View view, CustomViewCallback callback) {  
			
            // While a custom view is tracked, a new request only releases the old callback and
            // returns without showing anything.
            if (myCallback != null) {  
                myCallback.onCustomViewHidden();  
                myCallback = null;  
                return;
            }  
  
            // Swaps the WebView out of its parent for the fullscreen view; onHideCustomView
            // reverses the swap.
            ViewGroup parent = (ViewGroup) webview.getParent();  
            parent.removeView(webview);  
            parent.addView(view);
            myView = view;
            myCallback = callback;
            
            mChromeClient = this;
        } 
		
		@Override  
        public void onHideCustomView() {  
			
            // Does nothing unless a custom view is showing; it releases the callback and puts the
            // WebView back into the same parent.
            if (myView != null)
            {  
            	if (myCallback != null) {
            		myCallback.onCustomViewHidden();  
                    myCallback = null; 
				}
              
                ViewGroup parent = (ViewGroup) myView.getParent();  
                parent.removeView(myView);  
                parent.addView(webview);  
                myView = null;  
            }  
        }  
	};
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroyView() {
		
		// Stops loading, detaches and destroys the WebView, then nulls it so a second call skips
		// this block.
		if (webview != null)
		{
			webview.stopLoading();
			webview.removeAllViews();
			
			ViewGroup viewGroup = (ViewGroup) webview.getParent();
			if (viewGroup != null)
			{
				viewGroup.removeView(webview);
			}
			webview.destroy();
			webview = null;
		}
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void OnRequestFinish(int Result) {
		
		// Results can arrive after the view is gone; they are then ignored.
		if (getView() == null)
		{
			return;
		}
		
		if (mPopComment!=null) {
			mPopComment.dismiss();
		}
		// Result 0 means success; any other value shows the failure toast.
		if(Result != 0)
		{
			Toast.makeText(getActivity(), getActivity().getText(R.string.commentfail).toString(), Toast.LENGTH_SHORT).show();
		} 
		else {
			// Adds one for the comment just sent, e.g. 4 becomes 5, then saves the count and
			// pushes the item to the browser list when one exists.
			int count = mComment.GetCommentcount();
			count++;
			if(count >= 1){
				buttonMore.setText(String.valueOf(count)+getString(R.string.coursecomment));
				buttonMore.setVisibility(View.VISIBLE);
			}
			mComment.SetCommentcount(count);
			mComment.Update();
			mComment.Refresh();
			if (CMGlobal.getInstance().mBrowserUIData.browser != null) {
				CMGlobal.getInstance().mBrowserUIData.browser.Update(mComment);
				CMGlobal.getInstance().mBrowserUIData.browser.Refresh(mComment);
			}
		Toast.makeText(getActivity(), getActivity().getText(R.string.getrepalynull).toString(), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void OnRating(int nNewRating, int Result) {
		if (getView() == null)
		{
			return;
		}
		
		if(Result == 0)
		{
			Toast.makeText(getActivity(), getString(R.string.ratingsuccess), Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(getActivity(), getString(R.string.duplicaterating), Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
    public void OnUpdateDataProgress(int nPercent) {
		
    }

    @Override
    public void OnUpdateDataFinish(int Result) {
    	
    	if (getView() == null)
		{
			return;
		}
		
    	if (mPopComment!=null) {
			mPopComment.dismiss();
		}
		if(Result != 0)
		{
			Toast.makeText(getActivity(), getActivity().getText(R.string.commentfail).toString(), Toast.LENGTH_SHORT).show();
		} else {
			// Unlike OnRequestFinish, this does not add one; it shows the count already held by
			// the item.
			int count = mComment.GetCommentcount();
			if(count >= 1){
				buttonMore.setText(String.valueOf(count)+getString(R.string.coursecomment));
				buttonMore.setVisibility(View.VISIBLE);
			}
			mComment.Update();
			mComment.Refresh();
			if (CMGlobal.getInstance().mBrowserUIData.browser != null) {
				CMGlobal.getInstance().mBrowserUIData.browser.Update(mComment);
				CMGlobal.getInstance().mBrowserUIData.browser.Refresh(mComment);
			}
		Toast.makeText(getActivity(), getActivity().getText(R.string.getrepalynull).toString(), Toast.LENGTH_SHORT).show();
		}
    	
    }

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is used by both comment buttons; the commentCount extra is added to the
		// stored count, e.g. 3 plus 2 gives 5, and a missing extra adds 0.
		if (requestCode == 1
				&& resultCode == Activity.RESULT_OK && data != null) {
			int count = data.getIntExtra("commentCount", 0);
			mComment.SetCommentcount(mComment.GetCommentcount()+count);
			mComment.Update();
			mComment.Refresh();
			
			buttonMore.setText(String.valueOf(mComment.GetCommentcount())+getString(R.string.coursecomment));
			buttonMore.setVisibility(View.VISIBLE);
			
			if (CMGlobal.getInstance().mBrowserUIData.browser != null) {
				CMGlobal.getInstance().mBrowserUIData.browser.Update(mComment);
				CMGlobal.getInstance().mBrowserUIData.browser.Refresh(mComment);
			}
		}
	}
	
	private View.OnClickListener mCommentListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			CMGlobal.HideIME(getActivity(), mEditComment);
			
			// Trimmed text that is empty or longer than COMMENT_MAX is rejected with a toast and
			// not sent.
			if (mEditComment.getText().toString().trim().length() == 0) 
			{
				Toast.makeText(getActivity(), getString(R.string.content_isempty), Toast.LENGTH_SHORT).show();
			} else if (mEditComment.getText().toString().trim().length() > COMMENT_MAX){
				Toast.makeText(getActivity(), getString(R.string.content_over, COMMENT_MAX), Toast.LENGTH_SHORT).show();
			}
			else 
			{
				// Non-course items send trimmed text through a CMComment made on first use; course
				// items send the untrimmed text through mComment.
				if (!mComment.GetFlag().equals("course"))
				{
					if( comment == null ){
						comment = new CMComment(null,CMWmlFragment.this,null);
					}
					
					if (comment.SendComment(sflag,sClasswareId,"",mEditComment.getText().toString().trim(),false)) 
					{
						mEditComment.setText("");
					} else 
					{
						// A false return shows the sending toast and keeps the typed text so it
						// can be sent again.
						Toast.makeText(getActivity(), getString(R.string.sendcommenting), Toast.LENGTH_SHORT).show();
					}
					// Returning here keeps the course path below from sending the same text a
					// second time.
					return;
				}
				if (mComment.SendComment(mEditComment.getText().toString(),
						false)) {
					mEditComment.setText("");
				} else {
					Toast.makeText(getActivity(), getString(R.string.sendcommenting), Toast.LENGTH_SHORT).show();
				}
			}
			
		}
	};
	/**
	 * 评论管理
	 */
	private CMComment comment;
	/**
	 * Used by the non-course branch; the dialog result comes back through onFragmentResult with
	 * request code 1.
	 */
	View.OnClickListener mCommentOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			CMCommentFragment fragment = CMCommentFragment
					.newInstance(getArguments().getString("cTitle"), sClasswareId, sflag, "", mEnableComment);

			((BaseActivity) getActivity()).startDialogFragmentForResult(fragment,
					1,CMWmlFragment.this);
		}
	};
	
	View.OnClickListener mCloseOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};	
	
	View.OnClickListener mInvalidOnClickListerner = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Toast.makeText(getActivity(), getString(R.string.network) , Toast.LENGTH_SHORT).show();
		}
	};
	
}
