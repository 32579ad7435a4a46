package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseActivity.OnFragmentResultListener;
import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.IMCommon.IMRatingListener;
import com.soldenor.mlplayer.business.IMCommon.IMSimpleResultListener;
import com.soldenor.mlplayer.business.IMCommon.IMUpdateDataListener;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.zydx.R;

/**
 * Passes itself to CMBrowser and to the loaded item as listener, so load, comment, rating and
 * dialog results all come back to this one object.
 */
public class CMCourseWareFragment extends BaseFragment implements
		OnFragmentResultListener, IMRatingListener, IMUpdateDataListener,
		IMSimpleResultListener {

	/**
	 * Created in the constructor, so it already exists when onActivityCreated sends the request by
	 * id.
	 */
	CMBrowser mBrowser;
	private WebView webview = null;
	/**
	 * Limit on the trimmed comment length: 200 characters are accepted, while 201 after trimming
	 * are rejected with a message.
	 */
	private static final int COMMENT_MAX = 200;

	private LinearLayout weblinear=null;
	private ImageButton webImage=null;

    /**
     * These fields hold empty strings until OnUpdateDataFinish fills them from the loaded item;
     * the comment-list button refuses to act while the set or item id is still empty.
     */
    private String sflag = "";
    private String sClassId = "";
    private String sClasswareId = "";
    private String strId = "";
    private String sTitle = "";
    private boolean sClasswareIsrate = false;
	/**
	 * The loaded courseware item that is used for sending comments, rating and counting comments;
	 * it is null until a load succeeds.
	 */
	private TBrowserItem mComment;
	private EditText mEditComment;
	private LinearLayout rCommit;
	private PopupWindow mPopMenu, mPopComment;

	private Button buttonMore;
	
	/**
	 * When true, onResume closes the fragment at once.
	 */
	private boolean mBool = false;

	/**
	 * Send-button handler of the comment popup. On every click it first installs a fresh update
	 * listener on the item, so the send's result comes back here, then checks the text and sends
	 * it.
	 */
	private OnClickListener mCommentListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mComment != null) {
				mComment.SetListener(new IMUpdateDataListener() {
					@Override
					public void OnUpdateDataProgress(int nPercent) {
					}

					@Override
					public void OnUpdateDataFinish(int Result) {
						if (mPopComment != null) {
							mPopComment.dismiss();
						}
						// Result 0 means the send succeeded. The count is re-read from the item,
						// so with 3 comments the button reads "3" followed by the course-comment
						// text.
						if (Result == 0) {

							int count = mComment.GetCommentcount();
							if (count >= 1) {
								buttonMore
										.setText(String.valueOf(count)
												+ getString(R.string.coursecomment));
								buttonMore.setVisibility(View.VISIBLE);
							}
							Toast.makeText(
									getActivity(),
									getActivity().getText(R.string.getrepalynull)
											.toString(), Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(
									getActivity(),
									getActivity().getText(R.string.commentfail)
											.toString(), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}, CMCourseWareFragment.this);
			}
			// The keyboard is hidden before validation, so it closes even when the text is
			// rejected.
			CMGlobal.HideIME(getActivity(), mEditComment);
			// Text made only of whitespace counts as empty, but the untrimmed text is what gets
			// sent.
			if (mEditComment.getText().toString().trim().length() == 0) {
				Toast.makeText(getActivity(),
						getString(R.string.content_isempty), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (mEditComment.getText().toString().trim().length() > COMMENT_MAX) {
				Toast.makeText(getActivity(),
						getString(R.string.content_over, COMMENT_MAX),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (sClassId != null && sClasswareId != null) {
				// On success the field is cleared. On failure the text is kept and a "sending"
				// message is shown, so the user can try again.
				if (mComment.SendComment(mEditComment.getText().toString(),
						false)) {
					mEditComment.setText("");
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.sendcommenting),
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
	};

	/**
	 * Stores the courseware id under "stringId", which onCreate reads back.
	 */
	public static CMCourseWareFragment newInstance(String stringId) {
		CMCourseWareFragment f = new CMCourseWareFragment();
		// 传递一个字符串值做为页面的唯一标识
		Bundle bd = new Bundle();
		bd.putString("stringId", stringId);
		f.setArguments(bd);
		return f;
	}

	public CMCourseWareFragment() {
		super();
		mBrowser = new CMBrowser(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments strId stays empty, and that empty id is still requested.
		Bundle bd = this.getArguments();
		if (bd != null) {
			strId = bd.getString("stringId");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.new_course_wmldetail, container,
				false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CMGeneral general = new CMGeneral();
		setLeftBack();


		// The WebView is looked up in the activity's view tree, not in this fragment's own view.
		webview = (WebView) getActivity().findViewById(R.id.webview);


		setRightNaviImg(R.drawable.qa_title_right);
		buttonMore = (Button) getView().findViewById(R.id.wmbutton);
		// Toggles the popup menu under the right title button; it does nothing before the
		// courseware has loaded.
		setRightOnClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// the menu only exists once the courseware has been loaded
				if (mPopMenu == null) {
					return;
				}
				if (mPopMenu.isShowing()) {
					mPopMenu.dismiss();
				} else {
					// Drops the menu 15 pixels below the anchor; update() re-applies the popup's
					// layout after showing.
					mPopMenu.showAsDropDown(v, 0, 15);
					mPopMenu.update();
				}
			}
		});
        // The wait indicator is cleared by cancelWait in OnUpdateDataFinish or when a page
        // finishes.
        mBrowser.RequestCoursewareById(strId);

		buttonMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (sClassId.equals("") || sClasswareId.equals("")) {
					return;
				}

				// Request code 1 must match the check in onFragmentResult, or the returned comment
				// count is ignored.
				CMCommentFragment fragment = CMCommentFragment.newInstance(sTitle, sClassId, sflag, sClasswareId, mComment.GetEnablecomment());
				((BaseActivity)getActivity()).startDialogFragmentForResult(fragment,1,CMCourseWareFragment.this);
			}
		});

		weblinear = (LinearLayout) getView().findViewById(R.id.weblinear);
		webImage = (ImageButton) getView().findViewById(R.id.web_continue);

		WebSettings webSeting = webview.getSettings();
		// Online, the normal cache rules apply; offline, cached content is used first and the
		// network only when nothing is cached.
		if (!general.IsOffline()) {
			webSeting.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSeting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		webview.getSettings().setJavaScriptEnabled(true); // 设置支持Javascript
		webview.setWebViewClient(new WDWebViewClient());

	}

	@Override
	public void onResume() {
		super.onResume();
		if (mBool) {
			finish();
		}
	}

	/**
	 * Builds the bottom comment popup. It is focusable so its EditText can receive typing, and it
	 * has a transparent background so touches outside can dismiss it.
	 */
	private void popcomment() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.wml_course_comment, null);
		mPopComment = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPopComment.setOutsideTouchable(true);
		mPopComment.setFocusable(true);
		mPopComment.setBackgroundDrawable(new ColorDrawable(0));
		mPopComment.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		mPopComment
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		rCommit = (LinearLayout) view.findViewById(R.id.commitrepaly);
		mEditComment = (EditText) rCommit.findViewById(R.id.edit);
		mEditComment.setHint(getString(R.string.addcomment));
		Button buttonsend = (Button) rCommit.findViewById(R.id.replaycomit);
		buttonsend.setOnClickListener(mCommentListener);
	}

	/**
	 * Builds the drop-down menu with comment, favourite and like buttons; alpha 230 of 255 makes
	 * it slightly see-through.
	 */
	private void popdata() {
		// 加载popupWindow的布局文件
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.new_pop_course, null);
		view.getBackground().setAlpha(230);
		mPopMenu = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mPopMenu.setOutsideTouchable(true);
		mPopMenu.setFocusable(true);
		mPopMenu.setBackgroundDrawable(new ColorDrawable(0));
		Button btnptopcreat = (Button) view.findViewById(R.id.commentbutton);
		btnptopcreat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CMGlobal.HideIME(getActivity(), mEditComment);
				mPopMenu.dismiss();
				// The comment popup is anchored to the bottom centre of the WebView and toggles on
				// repeated presses.
				if (mPopComment.isShowing()) {
					mPopComment.dismiss();
				} else {
					mPopComment.showAtLocation(webview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					mPopComment.update();
				}
			}
		});

		Button btnptopdata = (Button) view.findViewById(R.id.favoritebutton);
		btnptopdata.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CMGlobal gl = CMGlobal.getInstance();
				// Favourites the item that OnUpdateDataFinish stored in the shared UI data.
				gl.FavoriteItem(getActivity(), gl.mWmlUIData.item);
				mPopMenu.dismiss();
			}
		});

		Button likeButton = (Button) view.findViewById(R.id.likebutton);
		// An item the server already reports as rated starts with the like button selected.
		if (sClasswareIsrate) {
			likeButton.setSelected(true);
		}
		if (likeButton != null) {
			likeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPopMenu.dismiss();
					likeButton.setSelected(true);
					// A rated item only gets a duplicate message; otherwise RatingCourseinfo is
					// called and its outcome is reported through OnRating.
					if (sClasswareIsrate) {
						Toast.makeText(getActivity(),
								getString(R.string.duplicaterating),
								Toast.LENGTH_SHORT).show();
					} else {
						mComment.RatingCourseinfo();
					}
				}
			});
		}
	}

	// 打开指定网页
	private void LoadedUrl(String surl) {
		// A null or empty URL is ignored, so a missing item URL leaves the WebView blank.
		if (surl == null || surl.length() <= 0) {
			return;
		}
		webview.loadUrl(surl);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// The WebView is destroyed with the fragment to free its native resources.
		if (webview != null){
			webview.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void OnRequestFinish(int Result) {

	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {

	}

	/**
	 * Load result of the courseware request. If the view is already gone, the result is dropped; a
	 * failure shows a toast.
	 */
	@Override
	public void OnUpdateDataFinish(int Result) {
	    cancelWait();
		if (getView() != null) {
			if (Result == 0) {
				// Only the first item of the browser's list is used, and it is cast to
				// TCoursewareItem to get its set id.
				TBrowserItem item = mBrowser.get(0);

				CMGeneral wml = new CMGeneral();
				String sUrl = wml.FormatUrlBySID(item.GetUrl());
				LoadedUrl(sUrl);

				sTitle = item.GetTitle();
				sflag = item.GetFlag();
				sClassId = ((TCoursewareItem) item).GetSetID();
				sClasswareId = item.GetID();
				sClasswareIsrate = item.GetIsRated();
				// Both popups are built before mComment is set. Their handlers only read mComment
				// when clicked, by which time it is assigned.
				popcomment();
				popdata();

				mComment = item;
				// The menu's favourite and the video links take the page's item; its like reports
				// here.
				CMGlobal.getInstance().mWmlUIData.item = item;
				// This replaces any update listener a comment send installed earlier with null and
				// makes this fragment the item's other listener.
				mComment.SetListener(null, this);
				int count = mComment.GetCommentcount();
				buttonMore
						.setText(String.valueOf(count)
								+ getString(R.string.coursecomment));
				buttonMore.setVisibility(View.VISIBLE);

				mComment.Update();
				mComment.Refresh();

				// If a shared browser list exists, the same item is updated and refreshed there
				// too, so the list shows the new count.
				if (CMGlobal.getInstance().mBrowserUIData.browser != null) {
					CMGlobal.getInstance().mBrowserUIData.browser
							.Update(mComment);
					CMGlobal.getInstance().mBrowserUIData.browser
							.Refresh(mComment);
				}

			} else {
				Toast.makeText(getActivity(), getString(R.string.category_fail),
						Toast.LENGTH_SHORT).show();

			}
		}

	}

	@Override
	public void OnRating(int nNewRating, int Result) {
		// Result 0 means the rating was stored; any other code is shown as a duplicate rating.
		if (Result == 0) {
			Toast.makeText(getActivity(), getString(R.string.ratingsuccess),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), getString(R.string.duplicaterating),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// Only the comment dialog's OK result counts. Its "commentCount" extra, 0 if absent, is
		// added to the stored count: 5 existing plus 2 new shows 7.
		if(requestCode == 1){
			if(resultCode == Activity.RESULT_OK){
				int count = data.getIntExtra("commentCount", 0);
				mComment.SetCommentcount(mComment.GetCommentcount() + count);
				mComment.Update();
				mComment.Refresh();
				buttonMore.setText(String.valueOf(mComment.GetCommentcount())
						+getString(R.string.coursecomment));
				buttonMore.setVisibility(View.VISIBLE);

				if(CMGlobal.getInstance().mBrowserUIData.browser != null) {
					CMGlobal.getInstance().mBrowserUIData.browser.Update(mComment);
					CMGlobal.getInstance().mBrowserUIData.browser.Refresh(mComment);
				}

			}
		}

	}

	public class WDWebViewClient extends WebViewClient{

		 /**
		  * Together with onPageStarted, this pairs startWait and cancelWait around each page load.
		  */
		 public void onPageFinished(WebView view, String url) {//页面解析完毕
			 super.onPageFinished(view, url);
			 cancelWait();
		 }

		 @Override
		 public void onReceivedError(WebView view, int errorCode,
				 					String description, String failingUrl) {
			 // A load error shows the retry panel, whose button only shows a network message.
			 weblinear.setVisibility(View.VISIBLE);
			 webImage.setOnClickListener(mInvalidOnClickListerner);
		 }

		 public void onPageStarted(WebView view, String url, Bitmap favicon) {
			 super.onPageStarted(view, url, favicon);
			 startWait();
		 }

		 /**
		  * Returning true means the app handled the URL and the WebView stays on the current page;
		  * false lets the WebView load it.
		  */
		 public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			 boolean ret = true;

			 if(url.toLowerCase().contains("ulp://") && url.toLowerCase().contains("gotoclass"))
			 {
				 String newStr = "";
				 if(!url.contains("&")){
					 newStr = url.substring(url.indexOf("=")+1,url.length());
				 }else{
					 newStr = url.substring(url.indexOf("=")+1,url.indexOf("&"));
				 }

				// Course links are pushed without clearing the detail stack; the other link types
				// use PushFragmentToDetailsWithPopAll.
				CMCourseInfoFragment fragment = CMCourseInfoFragment.newInstance(-1, newStr, 1);
				((BaseActivity)getActivity()).PushFragmentToDetails(fragment);

			 }else if(url.toLowerCase().contains("ulp://") && url.toLowerCase().contains("gotocourseware"))
		    {
		    	String wareStr = "";
				if(!url.contains("&")){
					wareStr = url.substring(url.indexOf("=")+1,url.length());
				}else{
					wareStr = url.substring(url.indexOf("=")+1,url.indexOf("&"));
				}
				CMCourseWareFragment fragment = CMCourseWareFragment.newInstance(wareStr);
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);

		    }else if(url.toLowerCase().contains("ulp://") && url.toLowerCase().contains("gotonews"))
			{
				String wareStr = "";
				if(!url.contains("&")){
					wareStr = url.substring(url.indexOf("=")+1,url.length());
				}else{
					wareStr = url.substring(url.indexOf("=")+1,url.indexOf("&"));
				}

				CMNewWareFragment fragment = CMNewWareFragment.newInstance(wareStr);
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
		    }
			else if(url.toLowerCase().contains("ulp://") && url.toLowerCase().contains("gotosurvey"))
			{
				String wareStr = "";
				if(!url.contains("&")){
					wareStr = url.substring(url.indexOf("=")+1,url.length());
				}else{
					wareStr = url.substring(url.indexOf("=")+1,url.indexOf("&"));
				}
				// The first argument is 1 here for survey links, 3 for exam links and 2 for
				// exercise links; the rest are the same defaults.
				CMSurveyMedelFragment fragment = CMSurveyMedelFragment.newInstance(1, wareStr,"","","","",0,0,0,0,0,0,false,"",0,true);
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
			}
			else if(url.toLowerCase().contains("ulp://") && url.toLowerCase().contains("gotoexam"))
			{
				String wareStr = "";
				if(!url.contains("&")){
					wareStr = url.substring(url.indexOf("=")+1,url.length());
				}else{
					wareStr = url.substring(url.indexOf("=")+1,url.indexOf("&"));
				}
				CMSurveyMedelFragment fragment = CMSurveyMedelFragment.newInstance(3, wareStr,"","","","",0,0,0,0,0,0,false,"",0,true);
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
			}
			else if(url.toLowerCase().contains("ulp://") && url.toLowerCase().contains("gotoexercise"))
			{
				String wareStr = "";
				if(!url.contains("&")){
					wareStr = url.substring(url.indexOf("=")+1,url.length());
				}else{
					wareStr = url.substring(url.indexOf("=")+1,url.indexOf("&"));
				}
				CMSurveyMedelFragment fragment = CMSurveyMedelFragment.newInstance(2, wareStr,"","","","",0,0,0,0,0,0,false,"",0,true);
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
			}
			else if(url.toLowerCase().contains("ulp://") && url.toLowerCase().contains("gotoqa"))
			{
				String wareStr = "";
				if(!url.contains("&")){
					wareStr = url.substring(url.indexOf("=")+1,url.length());
				}else{
					wareStr = url.substring(url.indexOf("=")+1,url.indexOf("&"));
				}
				CMQDetailFromWmlFragment fragment = CMQDetailFromWmlFragment.newInstance(wareStr);
				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
			}
			else if(url.contains("flag=course&_cwid=") || url.contains("3mv") || url.contains("mp4"))
		 	{
		 		CMGlobal.getInstance().mPlayUIData.item = CMGlobal.getInstance().mWmlUIData.item;

		 		Intent result = new Intent();
		 		result.setClass(getActivity(),
		 				CMVideoUI.class);
		 		result.putExtra("url", url);
		 		result.putExtra("type", "video/3mv");
		 		result.putExtra("title", sTitle);
		 		startActivity(result);

		 	}
		 	else
		 	{
		 		// Any other URL is left for the WebView to load normally.
		 		ret = false;
		 	}

		 	return ret;
	 	}

	}

	/**
	 * Click handler for the retry button shown after a page error.
	 */
	OnClickListener mInvalidOnClickListerner = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Toast.makeText(getActivity(), getString(R.string.network), Toast.LENGTH_SHORT).show();
		}
	};

}
