/*
 * Shows one news item in a WebView and routes links from its page to other screens of the app.
 * onCreate reads the item id from the arguments and onActivityCreated asks mBrowser for it. When
 * OnUpdateDataFinish reports success, the item's URL is formatted through CMGeneral and loaded,
 * and its title, flag, id and comment count are kept in fields. WDWebViewClient shows a wait
 * indicator while a page loads, reveals an error panel on failure, and intercepts in-app and video
 * links. Both comment buttons open CMCommentFragment for result, and the returned count is added
 * to the item and pushed to the shared browser in CMGlobal.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.zydx.R;

public class CMNewWareFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener,IMCommon.IMRatingListener,IMCommon.IMUpdateDataListener,
		IMCommon.IMSimpleResultListener {
	/**
	 * Built with this fragment, which implements the listener interfaces; OnUpdateDataFinish later
	 * reads the fetched item back from it with get(0).
	 */
	CMBrowser mBrowser = new CMBrowser(this);

	private WebView webview = null;
	private LinearLayout weblinear = null;
	private ImageButton webImage = null;
	/**
	 * These four fields stay empty until a successful fetch fills them, and are then passed to the
	 * comment dialog and the video intent.
	 */
	private String sflag = "";
	private String sClassId = "";
	private String sClasswareId = "";
	private String strId = "";
	private String sTitle = "";
	private static final int COMMENT_MAX = 200;
	private boolean sClasswareIsrate = false;
	
	private TBrowserItem mComment = null;
	private EditText mEditComment = null;
	private LinearLayout rCommit = null;
	private Button buttonMore = null;
	private boolean mBool = false;
	/**
	 * Create a new instance for the given news id.
	 */
	public static CMNewWareFragment newInstance(String stringId) {
		
		CMNewWareFragment f = new CMNewWareFragment();

		// Supply stringId input as an argument.
		Bundle bd = new Bundle();
		// The key must match the one onCreate reads back.
		bd.putString("stringId", stringId);
		f.setArguments(bd);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bd = getArguments();
		if (bd != null) {
			// With no arguments strId stays "", and that empty id is what gets requested.
			strId = bd.getString("stringId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wmlparse, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CMGeneral general = new CMGeneral();
		
		setLeftBack();
		webview = (WebView) getActivity().findViewById(R.id.webview);
	    setRightNaviImg(R.drawable.top_button_comment);
	    setRightOnClick(mCommentOnClickListener);

		buttonMore = (Button) getView().findViewById(R.id.wmbutton);
		// The page is loaded only once the request reports back, through OnUpdateDataFinish, not
		// here.
		mBrowser.RequestNewsById(strId);
		// The count button opens the news item's comments, as the top-right button does; it shows
		// once the item has loaded.
		buttonMore.setOnClickListener(mCommentOnClickListener);
		
		weblinear =(LinearLayout)getView().findViewById(R.id.weblinear);
		webImage = (ImageButton)getView().findViewById(R.id.web_continue);
		

		// Offline mode prefers cached content over the network
		WebSettings webSeting = webview.getSettings();
		// When offline, cached pages are used even if stale and the network is tried only on a
		// cache miss; online, normal HTTP caching applies.
		if (!general.IsOffline()) {
			webSeting.setCacheMode(WebSettings.LOAD_DEFAULT);
		}  
		else {
			webSeting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		webview.getSettings().setJavaScriptEnabled(true);
		
        // Without this client the link handling, wait indicator and error panel below would not
        // apply to pages in this view.
        webview.setWebViewClient(
                new WDWebViewClient());

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// When mBool is true the fragment closes itself as soon as it comes back to the
		// foreground.
		if(mBool)
		{
			finish();
		}
	}

	private void LoadedUrl(String surl) {
		// A null or empty URL is skipped, so the WebView keeps whatever it showed before.
		if (surl!= null && surl.length()>0)
		{
			webview.loadUrl(surl);
		}
	}


	public class WDWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
           super.onPageFinished(view, url);
           // Pairs with startWait in onPageStarted, so the indicator lasts exactly one page load.
           cancelWait();
           
         }
        
       
        @Override
        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl){
        	// The retry panel is only made visible here; its button just shows a network message
        	// and does not reload.
        	weblinear.setVisibility(View.VISIBLE);
        	 webImage.setOnClickListener(mInvalidOnClickListerner); 
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	super.onPageStarted(view, url, favicon);
        	startWait();
        }

        // Handles in-app "ulp://" links and video links; the id is taken from the first query value
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
           boolean result = false;
           if(url.toLowerCase().contains("ulp://") &&url.toLowerCase().contains("gotoclass"))
    		{
    	    	String newStr;
    	    	if (!url.contains("&"))
    	    	{
    	    		newStr = url.substring(url.indexOf("=")+1, url.length());  
    	    	}
    	    	else {
    	    		newStr = url.substring(url.indexOf("=")+1, url.indexOf("&")); 
    			}
                		            	
                // Unlike the other branches, this one pushes without popping the existing detail
                // stack.
                CMCourseInfoFragment fragment = CMCourseInfoFragment.newInstance(-1,newStr, 1);
				((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
				result = true;
    		}
    		else if(url.toLowerCase().contains("ulp://") &&url.toLowerCase().contains("gotocourseware"))
    		{
    	    	String newStr;
    	    	if (!url.contains("&"))
    	    	{
    	    		newStr = url.substring(url.indexOf("=")+1, url.length());  
    	    	}
    	    	else {
    	    		newStr = url.substring(url.indexOf("=")+1, url.indexOf("&")); 
    			}
                               
                CMCourseWareFragment fragment = CMCourseWareFragment.newInstance(newStr);
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				result = true;
    		}
    		else if(url.toLowerCase().contains("ulp://") &&url.toLowerCase().contains("gotonews"))
    		{
    	    	String newStr;
    	    	if (!url.contains("&"))
    	    	{
    	    		newStr = url.substring(url.indexOf("=")+1, url.length());  
    	    	}
    	    	else {
    	    		newStr = url.substring(url.indexOf("=")+1, url.indexOf("&")); 
    			}
                
                String strId = newStr;
               
                // Opening another news item creates a fresh instance of this same fragment,
                // replacing the stack.
                CMNewWareFragment fragment = CMNewWareFragment.newInstance(strId);
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				result = true;
				
    		}
    		else if(url.toLowerCase().contains("ulp://") &&url.toLowerCase().contains("gotosurvey"))
    		{
    	    	String newStr;
    	    	if (!url.contains("&"))
    	    	{
    	    		newStr = url.substring(url.indexOf("=")+1, url.length());  
    	    	}
    	    	else {
    	    		newStr = url.substring(url.indexOf("=")+1, url.indexOf("&")); 
    			}
                
                String strId = newStr;
               
                // The survey, exam and exercise branches differ only in the first argument: 1
                // here, 3 for exams and 2 for exercises.
                CMSurveyMedelFragment fragment = CMSurveyMedelFragment.newInstance(1, strId, "", "", "", "", 0,0,0,0,0,0,false,"",0, true);
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				result = true;
    		}
    		else if(url.toLowerCase().contains("ulp://") &&url.toLowerCase().contains("gotoexam"))
    		{
    	    	String newStr;
    	    	if (!url.contains("&"))
    	    	{
    	    		newStr = url.substring(url.indexOf("=")+1, url.length());  
    	    	}
    	    	else {
    	    		newStr = url.substring(url.indexOf("=")+1, url.indexOf("&")); 
    			}
                
                String strId = newStr;
               
                CMSurveyMedelFragment fragment = CMSurveyMedelFragment.newInstance(3, strId, "", "", "", "", 0,0,0,0,0,0,false,"",0, true);
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				result = true;
    		}
    		else if(url.toLowerCase().contains("ulp://") &&url.toLowerCase().contains("gotoexercise"))
    		{
    	    	String newStr;
    	    	if (!url.contains("&"))
    	    	{
    	    		newStr = url.substring(url.indexOf("=")+1, url.length());  
    	    	}
    	    	else {
    	    		newStr = url.substring(url.indexOf("=")+1, url.indexOf("&")); 
    			}
                
                String strId = newStr;
               
                CMSurveyMedelFragment fragment = CMSurveyMedelFragment.newInstance(2, strId, "", "", "", "", 0,0,0,0,0,0,false,"",0, true);
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				result = true;
    		}
    		else if(url.toLowerCase().contains("ulp://") &&url.toLowerCase().contains("gotoqa"))
    		{
    	    	String newStr;
    	    	if (!url.contains("&"))
    	    	{
    	    		newStr = url.substring(url.indexOf("=")+1, url.length());  
    	    	}
    	    	else {
    	    		newStr = url.substring(url.indexOf("=")+1, url.indexOf("&")); 
    			}
                
                String strId = newStr;
               
                CMQDetailFromWmlFragment fragment = CMQDetailFromWmlFragment.newInstance(strId);
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
				result = true;
    		}
    		else if( url.contains("flag=course&_cwid=")||url.contains("3mv") || url.contains("mp4")){
    			// The player reads its item from shared global state, so the current page's item
    			// is copied there before the player starts.
    			CMGlobal.getInstance().mPlayUIData.item = CMGlobal.getInstance().mWmlUIData.item;
                Intent result1 = new Intent();
                result1.setClass(getActivity(), CMVideoUI.class);
                result1.putExtra("url",url);
                result1.putExtra("type","video/3mv");
                result1.putExtra("title",sTitle);
                startActivity(result1);  
                result = true;
           }
        // Returning false lets the WebView load any URL that no branch handled.
        return result;
        }
     }
	
	 @Override
	 public void onDestroyView() {
	 super.onDestroyView();
	 }
		
	 @Override
	 public void onDestroy()  {
	 	
	 	if (webview != null) {
	 		// Releases the WebView's resources; the null check covers a fragment destroyed before
	 		// onActivityCreated ran.
	 		webview.destroy();
	 	}
	 	super.onDestroy();
	 }

	 View.OnClickListener mCommentOnClickListener = new View.OnClickListener()
	    {

			@Override
			public void onClick(View arg0) {
				// Clicks before the item has loaded are ignored, since the comment dialog needs
				// the item's fields.
				if (mComment == null) {
					return;
				}
				// Request code 1 is the one onFragmentResult checks for.
				CMCommentFragment fragment = CMCommentFragment.newInstance(sTitle, sClasswareId, sflag, "", mComment.GetEnablecomment());
				((BaseActivity)getActivity()).startDialogFragmentForResult(fragment, 1, CMNewWareFragment.this);
			}}; 
    
    View.OnClickListener mInvalidOnClickListerner = new View.OnClickListener() {
    	
    	@Override
    	public void onClick(View v) {
    		Toast.makeText(getActivity(), getString(R.string.network), Toast.LENGTH_SHORT).show();
    	}
		
	};
	
	@Override
	public void OnRequestFinish(int Result) {

	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {

	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		// The fetch may finish after the view has been torn down; then the result is dropped.
		if(getView() != null)
		{
	    	if(Result == 0)
	    	{
	    		// Only the first entry is used, the single news item requested by id.
	    		TBrowserItem item = mBrowser.get(0);
	    		CMGeneral wml = new CMGeneral();
	    		// The raw item URL is passed through FormatUrlBySID before loading.
	    		String sUrl = wml.FormatUrlBySID(item.GetUrl());
		    	LoadedUrl(sUrl);
		    	sTitle = item.GetTitle();
		    	sflag = item.GetFlag();
		    	sClasswareId =  item.GetID();
		    	sClasswareIsrate = item.GetIsRated();
		    	mComment = item;
		    	int count = mComment.GetCommentcount();
		    	// The label is the count followed by a localized suffix, for example "12" plus the
		    	// comment string.
		    	buttonMore.setText(String.valueOf(count)+getString(R.string.coursecomment));
		    	buttonMore.setVisibility(View.VISIBLE);
	    	}
	    	else
	    	{
	    		// No page load starts on failure, so the indicator is cleared here rather than by
	    		// onPageFinished.
	    		cancelWait();
	    		Toast.makeText(getActivity(), getString(R.string.category_fail), Toast.LENGTH_SHORT).show();
	    	}
		}
	}


	@Override
	public void OnRating(int nNewRating, int Result) {
		// Result 0 means the rating was accepted; any other value shows the duplicate-rating
		// message.
		if(Result==0)
        	Toast.makeText(getActivity(), getString(R.string.ratingsuccess), Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(getActivity(), getString(R.string.duplicaterating), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
			
			// The extra holds the number of comments added in the dialog and defaults to 0 when
			// absent.
			int count = data.getIntExtra("commentCount", 0);
			// The count is added as a delta, so a stored 5 plus a returned 2 becomes 7 before the
			// item is saved and refreshed.
			mComment.SetCommentcount(mComment.GetCommentcount()+count);
			mComment.Update();
			mComment.Refresh();
			buttonMore.setText(String.valueOf(mComment.GetCommentcount())+getString(R.string.coursecomment));
	    	buttonMore.setVisibility(View.VISIBLE);
	    	
	    	// Keeps the shared browser list in step with this item so other screens show the new
	    	// count.
	    	if(CMGlobal.getInstance().mBrowserUIData.browser!=null)
	    	{
	    		CMGlobal.getInstance().mBrowserUIData.browser.Update(mComment);
		    	CMGlobal.getInstance().mBrowserUIData.browser.Refresh(mComment);
	    	}
		}
	}
}
