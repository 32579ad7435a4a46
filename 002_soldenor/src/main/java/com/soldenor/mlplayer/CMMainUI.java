/*
 * Main tabbed screen shown after login. It builds a bottom RadioGroup menu from the top items of
 * the CMCategory singleton and swaps one cached content fragment per menu type in and out by tag.
 * It also hosts a left drawer that scales and slides the content as it opens. Startup links the
 * user-info and chat singletons to push alias/tag registration and to an unread badge, starts
 * shake detection when online, and copies a bundled APK from assets in the background. Choosing
 * the library tab compares that APK's version with the installed package to install it or launch
 * its activity, and the result reselects the third menu button.
 */
package com.soldenor.mlplayer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.nineoldandroids.view.ViewHelper;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMGetNewContent;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.CMShake;
import com.soldenor.mlplayer.business.CMSurveyList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.hudong.CMChatList;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.hudong.CMMyGroup;
import com.soldenor.mlplayer.phone.PushMessageUtils;
import com.soldenor.mlplayer.ui.ShakeListener;
import com.soldenor.mlplayer.utils.PackageInfoUtils;
import com.soldenor.mlplayer.utils.PackageUtils;
import com.soldenor.zydx.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CMMainUI extends BaseActivity implements IMCommon.IMUpdateDataListener,TagAliasCallback {
	/**
	 * Sent as the "org" extra when launching the external activity, and mixed into the string that
	 * MD5Process hashes.
	 */
	private static final String connectStr = "apabi_usp";
	/**
	 * Together with activityName this names the external component that startOpenLibary launches;
	 * checkPluginExist looks up this package to decide between installing and launching.
	 */
	private static final String packageName = "com.quavetor.talnelia";
	private static final String activityName = "com.talnelia.bookstore.BookStoreActivity";
	/**
	 * Used both as the asset name read by copyFile and as the file name in the download directory,
	 * so the copy keeps the asset's name.
	 */
	private static final String apkName = "zydx_library.apk";
	private RadioGroup rbgMenu = null;
	private CompoundButton butSetting = null;
	private Fragment mCurrentFragment = null;
	private Fragment mFragmentCourse = null;
	private Fragment mFragmentNews = null;
	private Fragment mFragmentExam = null;
	private Fragment mFragmentQa = null;
	private Fragment mFragmentPe = null;
	private Fragment mFragmentRe = null;
	private Fragment mFragmentInteraction = null;
	private Fragment mFragmentApplication = null;
	private Fragment mFragmentSetting = null;
	private Fragment mFragmentLibrary = null;
	/**
	 * Created only when CMGeneral reports online mode; onDestroy null-checks it before releasing
	 * its SoundPool.
	 */
	private Shake mShake = null;
	/**
	 * Id of the last radio button handled by mMenuCheckedChangeListener, so a repeated check event
	 * for the same button does not rebuild the content.
	 */
	private int lastId = 0;
	static ShakeListener mShakeListerner;
	CMShake cmshake = new CMShake(this);
	private ImageView image = null;
	private ImageView  exview=null;
	/**
	 * After the menu loop in onCreate this holds the type of the last non-null top item processed.
	 */
	private String sType = "";
	/**
	 * Armed by the first back press and cleared by a Timer 2 s later; exitClickAgain exits only
	 * while it is true.
	 */
	private Boolean isExit = false;
	private CMSurveyList mSurveyList = null;
	private boolean flag = false;
	/**
	 * Index of the last category item whose type equals "app" exactly, or 0 if there is none;
	 * passed to both CMApplicationFragment instances.
	 */
	private int appIndex = 0;
	MainMenuFragment mMenuFragment = null;
	CMMyInfoBroadcasetReceiver receiver=null;
	View alphaView;
	private LinearLayout animone;
    private LinearLayout animtwo;
    private LinearLayout vibrater;
    private Animation mAnimation_down;
    private Animation mAnimation_up;
    private Animation mAnimation_one;
    private Animation mAnimation_two;
    private Button myButton;
    private File updateFile;
	private File updateDir;
    /**
     * Read once when the activity object is constructed, so it reflects the login data at that
     * moment rather than when the library is opened.
     */
    private String userName=CMGlobal.getInstance().mLoginUIData.mUserName;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		CMGeneral generel=new CMGeneral();
		// When not logged in, everything else in onCreate is skipped, so the fields set below stay
		// null for this instance.
		if(!CMGlobal.getInstance().mLoginUIData.mblogin){
			CMGlobal.getInstance().BackToLogin(this);
		}else{
			CMGlobal.initLoading(this);
			setInfoListener();
			 mAnimation_down = AnimationUtils.loadAnimation(this, R.anim.y_translate_down);
		        mAnimation_down.setFillAfter(true);
		        mAnimation_up = AnimationUtils.loadAnimation(this, R.anim.y_translate_up);
		        mAnimation_up.setFillAfter(true);
		        mAnimation_one = AnimationUtils.loadAnimation(this, R.anim.y_translate_one);
		        mAnimation_one.setFillAfter(true);
		        mAnimation_two = AnimationUtils.loadAnimation(this, R.anim.y_translate_two);
		        mAnimation_two.setFillAfter(true);
		        animone = (LinearLayout)findViewById(R.id.animation_one);
		        animtwo = (LinearLayout)findViewById(R.id.animation_two);
		        vibrater = (LinearLayout)findViewById(R.id.vibrater);
		        // The "my" button sits outside the RadioGroup; clicking it forwards to the third
		        // radio button, and the check listener then mirrors that button's state back onto
		        // it.
		        myButton = (Button)findViewById(R.id.mycenter);
		        //我的
		        myButton.setOnClickListener(new View.OnClickListener() {
		        	 @Override
			            public void onClick(View v) {
		                // Skipped while already selected, so a repeated tap does not re-click the
		                // radio button.
		                if(!myButton.isSelected()){
		                	 rbgMenu.getChildAt(2).performClick();
		                }
		               
		            }
		        });
		   
			// Shake detection is wired only in online mode; onPause and onStop null-check the
			// listener for the offline case.
			if(!generel.IsOffline()){
				
				mShakeListerner = new ShakeListener(this);
				mShake = new Shake();
				mShakeListerner.setOnShakeListener(mShake);
			}
			rbgMenu = (RadioGroup) findViewById(R.id.menu);
			rbgMenu.setOnCheckedChangeListener(mMenuCheckedChangeListener);
			CMCategory pCategory = CMCategory.GetInstance();

			if(pCategory==null){
				rbgMenu.setVisibility(View.GONE);
			}else{
				// A later "app" item overwrites an earlier one, so the last match wins.
				for(int i=0;i<pCategory.GetItemCount();i++){
					CMCategoryItem pItem  = new CMCategoryItem();
					pCategory.GetItem(i, pItem);
					if(pItem.GetType().equals("app")){
						appIndex = i;
					}
				}
				initView();
				initEvents();
				/**默认只显示切换按钮*/
				int count=0;
				// The number of visible buttons is the smaller of the top-item count and the
				// button count: with 6 items and 5 buttons count is 5; with 3 items buttons 3 and
				// 4 are hidden below.
				if(pCategory.TopItemCount()>rbgMenu.getChildCount()){
					count=rbgMenu.getChildCount();
				}else{
					count=pCategory.TopItemCount();
				}
				for(int c = count ; c < rbgMenu.getChildCount(); c++){
					RadioButton rb = (RadioButton)rbgMenu.getChildAt(c);
					rb.setVisibility(View.GONE);
				}
				for(int i = 0; i < count; i++){
					CMCategoryItem pItem = pCategory.GetTopItem(i);
					// A null top item leaves that button with its layout defaults for icon and
					// text.
					if(pItem == null)
						continue;
					RadioButton rb = (RadioButton)rbgMenu.getChildAt(i);
					int drawable = 0;
					sType = pItem.GetType();
					if(sType != null){
						// The checks run in order and the first substring match wins, so "im" and
						// "exam" share the same icon; an unmatched type sets drawable 0, which
						// clears the top icon.
						if(sType.contains("course"))
							drawable = R.drawable.menu_course;
						else if(sType.contains("news"))
							drawable = R.drawable.menu_news;
						else if(sType.contains("im"))
							drawable = R.drawable.menu_exam;
						else if(sType.contains("app"))
							drawable = R.drawable.menu_app;
						else if(sType.contains("qa"))
							drawable = R.drawable.menu_library;
						else if(sType.contains("mycenter"))
							drawable = R.drawable.menu_myinfo_new;
						else if(sType.contains("exam"))
							drawable = R.drawable.menu_exam;
						else if(sType.contains("Recommend")){
								drawable = R.drawable.menu_recomend;
							    // Clicking here checks the button and fires
							    // mMenuCheckedChangeListener, so the recommend content is shown
							    // while the remaining buttons are still being set up.
							    rb.performClick();
						}
						rb.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
					}
					// The mycenter and qa tabs get fixed local strings; every other tab uses the
					// category title.
					if(sType.contains("mycenter")){
						rb.setText(getString(R.string.my));
					} else if(sType.contains("qa")){
						rb.setText(getString(R.string.zydxlibrary));
					} else {
						rb.setText(pItem.GetTitle());
					}
				}
			exview=(ImageView)findViewById(R.id.exaimage);
			// Hidden until updateInfoCount sees unread messages.
			exview.setVisibility(View.GONE);
			CMMyInfo mInfo = CMMyInfo.GetInstance();
			mInfo.SetListener(new IMCommon.IMUpdateDataListener() {
				
				@Override
				public void OnUpdateDataProgress(int nPercent) {
					
				}
				
				@Override
				public void OnUpdateDataFinish(int Result) {
					// Notifies anything registered for the info action, including the receiver
					// that initView registers.
					Intent intent = new 	Intent();
					intent.setAction(getString(R.string.info_broad_action));
					sendBroadcast(intent);
					String strAlias=CMMyInfo.GetInstance().GetUid();
					String strTags=CMMyInfo.GetInstance().GetTags();
					 

					CMChatList.getInstance().updateMeIcon(CMMyInfo.GetInstance().GetHeadimage());
					// When CompareAlias is true the method returns here, so tag registration below
					// is skipped too; alias and tags are each sent with null for the other.
					if (CMMyInfo.GetInstance().CompareAlias()) 
						return;
					else {
						if (strAlias == null || strAlias.length() == 0)
							return;
						 
						if (strAlias.equals("")||isValidTagAndAlias(strAlias)) 
							 JPushInterface.setAliasAndTags(getApplicationContext(),strAlias, null, CMMainUI.this);
						else
							return;
					}
					if (CMMyInfo.GetInstance().CompareTags()) 
						;
					else {
						if (strTags == null || strTags.length() == 0)
							return;
						 
						// Tags are '|'-separated: "a|b|a" becomes the ordered set {a, b}, because
						// the LinkedHashSet drops the repeated entry.
						String[] sArray=strTags.split("\\|");
						Set<String> tagSet = new LinkedHashSet<String>();
						for(String sTagItme : sArray){
							// A single tag that fails isValidTagAndAlias aborts the whole method,
							// so no tags are sent.
							if (isValidTagAndAlias(sTagItme))  
								 tagSet.add(sTagItme);
							else
								return;
						}
						 JPushInterface.setAliasAndTags(getApplicationContext(),null, tagSet, CMMainUI.this);
					}
				}
			}, null);
			 
			// Starts the fetch whose completion runs the listener set just above.
			mInfo.UpdateData();
			// The new-content notices run while logged in; every way back to login stops them.
			if (CMSettings.GetInstance().GetNewContent())
				startService(new Intent(this, CMBackService.class));
			// The survey list is created and requested only once per activity instance.
			if(mSurveyList == null){
				mSurveyList = new CMSurveyList(this);
				mSurveyList.GetList();
			}
			image = (ImageView) findViewById(R.id.weiamge);
			
			// The "guide" preferences also hold "apk_version_code", which JointoLibrary reads
			// later.
			final SharedPreferences shared = getSharedPreferences("guide", MODE_PRIVATE);
			boolean bFirst = shared.getBoolean("main_first", true);
			if (bFirst) {
				// The flag is committed before the guide is shown, so the overlay appears only on
				// the first start even if the user never dismisses it.
				shared.edit().putBoolean("main_first", false).commit();
				final View guide = findViewById(R.id.guide);
				guide.setVisibility(View.VISIBLE);
				guide.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							guide.setVisibility(View.INVISIBLE);
							break;

						case MotionEvent.ACTION_UP:
							guide.setVisibility(View.INVISIBLE);
							break;

						default:
							break;
						}
						// Returning true consumes every touch on the overlay, so views underneath
						// get none of these events.
						return true;
					}
				});
				Button butclose = (Button) findViewById(R.id.butclose);
				butclose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						guide.setVisibility(View.GONE);
					}
				});
			}
			updateDir = getExternalFilesDir("app/download/");
			updateFile = new File(updateDir.getPath(), apkName);
			if (!updateDir.exists()) {
				updateDir.mkdirs();
			}
			// A stale copy is removed so the background thread writes a fresh file from the
			// current assets.
			if (updateFile.exists()) {
				updateFile.delete();
			}
			// Runs off the main thread because copyFile does blocking asset and file I/O.
			new Thread(new Runnable() {
				@Override
				public void run() {
					copyFile();
					// Until this thread stores a value, JointoLibrary reads the default 0 and
					// takes the launch path instead of comparing versions.
					int apkVersionCode = PackageInfoUtils.getApkVersionCode(CMMainUI.this.getApplication(), updateFile.getPath());
					shared.edit().putInt("apk_version_code", apkVersionCode).commit();
				}
			}).start();
			setDoubleClickListener();
			}
		}
	}
	private DrawerLayout mDrawerLayout;
	private LinearLayout drawer_view;
	/**
	 * Opening also unlocks the left drawer, so the user can then drag it closed.
	 */
	public void toggleLeftView() {

		mDrawerLayout.openDrawer(Gravity.LEFT);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
				Gravity.LEFT);
	}

	/**
	 * Must run after initView, which assigns mDrawerLayout.
	 */
	private void initEvents()

	{
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {

				Log.i("info--->slideOffset", slideOffset + "");

				View mContent = mDrawerLayout.getChildAt(0);
				View mMenu = drawerView;
				// slideOffset goes from 0 (closed) to 1 (open); at 0.5, scale is 0.5, the content
				// shrinks to 0.9 and moves half the menu width, and the menu grows from 0.7 toward
				// 1.
				float scale = 1 - slideOffset;
				float rightScale = 0.8f + scale * 0.2f;
				float leftScale = 1 - 0.3f * scale;
				// The menu scales around its right edge and the content around its left edge, so
				// the two stay adjacent while sliding.
				ViewHelper.setPivotX(mMenu, mMenu.getMeasuredWidth());
				ViewHelper.setPivotY(mMenu, mMenu.getMeasuredHeight() / 2);
				ViewHelper.setScaleX(mMenu, leftScale);
				ViewHelper.setScaleY(mMenu, leftScale);
				ViewHelper.setAlpha(mMenu, slideOffset);

				ViewHelper.setTranslationX(mContent,
						mMenu.getMeasuredWidth() * (1 - scale));
				ViewHelper.setPivotX(mContent, 0);
				ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
				mContent.invalidate();
				ViewHelper.setScaleX(mContent, rightScale);
				ViewHelper.setScaleY(mContent, rightScale);
			}

			@Override
			public void onDrawerOpened(View drawerView) {

			}

			@Override
			public void onDrawerClosed(View drawerView) {
				// On close the right-gravity drawer is locked closed; the left side stays as
				// toggleLeftView left it.
				mDrawerLayout.setDrawerLockMode(
						DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
			}
		});
	}

	/**
	 * Sets up the drawer and its menu fragment and registers the info receiver; onDestroy
	 * unregisters it through the receiver field.
	 */
	private void initView()

	{
		CMGlobal.getScreenSize();
		int MAX_WIDTH = CMGlobal.mWidth;

		drawer_view = (LinearLayout) findViewById(R.id.drawer_view);
		ViewGroup.LayoutParams lp = drawer_view.getLayoutParams();
		// The drawer takes 576/720 of the screen width, e.g. 864 px on a 1080 px wide screen.
		lp.width = MAX_WIDTH * 576 / 720;
		drawer_view.setLayoutParams(lp);
		
		// The drawer hosts its own CMApplicationFragment, tagged "leftmenu", separate from the one
		// that getItem creates for the app tab.
		BaseFragment fragment = CMApplicationFragment.newInstance(
				appIndex, "leftmenu");
	
		getSupportFragmentManager().beginTransaction().replace(R.id.drawer_view, fragment).commit();	
	
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);

		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
				Gravity.RIGHT);
		// A transparent scrim keeps the content undimmed, so only the scaling from initEvents
		// marks the open drawer.
		mDrawerLayout.setScrimColor(Color.TRANSPARENT);
		IntentFilter intentFilter=new IntentFilter(getString(R.string.info_broad_action));
		receiver=new CMMyInfoBroadcasetReceiver();
		registerReceiver(receiver, intentFilter);
	}
	
	private RadioGroup.OnCheckedChangeListener mMenuCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Finds the index of the checked child and passes it to UISwitch; if no child is
			// checked, index ends equal to the child count.
			if (lastId != checkedId) {
				lastId = checkedId;
				int index = 0;
				for (; index < group.getChildCount(); index++) {
					RadioButton rb = (RadioButton) group.getChildAt(index);
					if (!rb.isChecked())continue;
					// The "my" button is shown as selected exactly when the third radio button is
					// the checked one.
					if(index!=2){
						myButton.setSelected(false);
					}else{
						myButton.setSelected(true);
					}
	 
					break;
				}
				UISwitch(index);
			}
		}
	};

	@Override
	public void onPause(){
		super.onPause();
		if(mShakeListerner!=null){
			mShakeListerner.stop();
				
		}
		if(cmshake!=null)
			cmshake.Cancel();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	protected void onStart() {
		super.onStart();
		isPush();
	}

	@Override
	public void onStop() {
		super.onStop();
		if(mShakeListerner!=null){
			mShakeListerner.stop();
		}
	}
	
	/**
	 * Shows the content for menu position index, or the setting screen when index is -1; fragments
	 * are cached in the FragmentManager by a tag built from the type.
	 */
	boolean UISwitch(int index)
	{
		
		PopFragments();
		CMCategory pCategory = CMCategory.GetInstance();
		CMCategoryItem pItem = null;
		
		if(index != -1)
			pItem = pCategory.GetTopItem(index);
		
		if(butSetting!=null && butSetting.isChecked()){
			butSetting.setChecked(false);
		}

		CMGlobal gl = CMGlobal.getInstance();
		String sype = new String();
		// A missing top item maps to the "setting" type, which is also used in the tag.
		if(pItem == null)
			sype = "setting";
		else
			sype = pItem.GetType();
		
		// Publishes the chosen type to the global browser data before any fragment for it is
		// created or attached.
		gl.mBrowserUIData.sFlag = sype;

		FragmentManager fg = this.getSupportFragmentManager();
		FragmentTransaction ft = fg.beginTransaction();
		// Tag example: type "news" becomes "main:content:<content id>:news", so each type keeps a
		// single fragment instance.
		String sTag = makeFragmentName(R.id.content,sype);
		Fragment frag = fg.findFragmentByTag(sTag);
		
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// The previous fragment is detached rather than removed, so its instance is kept for a
		// later attach.
		if(frag != mCurrentFragment && mCurrentFragment != null)
			ft.detach(mCurrentFragment);
		if (frag != null)
			ft.attach(frag);
		else	
		{
			frag = getItem(index, sype);
			if (frag != null)
				ft.add(R.id.content, frag, sTag);
		}

		mCurrentFragment = frag;
		// Allows the switch after the activity state has been saved, for instance when it is
		// called from onActivityResult.
		ft.commitAllowingStateLoss();
		
		// The match is on the simple class name, so opening the library tab always runs the
		// install-or-launch check.
		if (frag != null
				&& frag.getClass().getSimpleName()
						.equalsIgnoreCase("CMLibraryFragment")) {
			JointoLibrary();
		}

		// logHeap only requests a garbage collection; the class argument is not used.
		logHeap(this.getClass());
		return true;
	}
	private void exitClickAgain(){
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, getString(R.string.backpressagain),
					Toast.LENGTH_SHORT).show();
			Timer mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			CMGlobal.getInstance().Exit(CMMainUI.this);
		}
	}
	
	@Override
	public void onBackPressed(){
		FragmentManager mgr = getSupportFragmentManager();

		// Fragments pushed onto the back stack are popped first; the double-press exit applies
		// only on the base screen.
		int nCount = mgr.getBackStackEntryCount();
		if(nCount > 0)
			super.onBackPressed();
		else
            exitClickAgain();
	}
	
	/**
	 * Asks for confirmation before exiting through CMGlobal; cancel just closes the dialog.
	 */
	void DoExit(){
		new AlertDialog.Builder(CMMainUI.this)
		.setIcon(R.drawable.new_logo)
		.setTitle(getString(R.string.app_name))
		.setMessage(getString(R.string.exitapp))
		.setPositiveButton(getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int whichButton) {
						//结束者ui
						CMGlobal.getInstance().Exit(CMMainUI.this);
						
						
					}
				})
		.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int whichButton) {

					}
				}).create().show();
	}
	
	/**
	 * Returns the cached fragment for the first type substring that matches, creating it on first
	 * use; a type that matches nothing returns null.
	 */
	public Fragment getItem(int index,String sType){  
		Fragment fg = null;
		
		// Index -1 selects the setting fragment whatever the type is.
		if (index == -1)
		{
			if (mFragmentSetting == null){
				mFragmentSetting = CMSettingFragment.newInstance();
				}
			fg= mFragmentSetting;
		}
		else if(sType.contains("app")){
			// The app tab hides the image view found under id weiamge.
			image.setVisibility(View.GONE);
			if(mFragmentApplication==null){
				mFragmentApplication = CMApplicationFragment.newInstance(appIndex,"cmmainui");
			}
			fg=mFragmentApplication;
		}else if(sType.contains("im")){
			if(mFragmentQa==null){
				mFragmentQa = CMQANewFragment.newInstance("qa");
			}
			fg=mFragmentQa;
		}else if(sType.contains("news")){
			if(mFragmentCourse==null){
				mFragmentCourse = CMBrowserNewFragment.newInstance(index,"news");
			}
			fg=mFragmentCourse;
		}else if(sType.contains("course")){
			if(mFragmentNews==null){
				mFragmentNews = CMBrowserNewFragment.newInstance(index,"course");
			}
			fg=mFragmentNews;
		}else if(sType.contains("exam")){
			exview.setVisibility(View.GONE);
			if (mFragmentExam == null) {
				mFragmentExam = CMExamCenterFragment.newInstance(index,
						new Bundle());
			}
			fg = mFragmentExam;
		}else if(sType.contains("qa")){
			if(mFragmentLibrary==null){
				mFragmentLibrary = CMLibraryFragment.newInstance();
			}
			fg=mFragmentLibrary;
		}else if(sType.contains("mycenter")){
			if(mFragmentPe==null){
				mFragmentPe = CMMyCenterFragment.newInstance(index);
			}
			fg=mFragmentPe;
		}else if(sType.contains("interaction")){
			if(mFragmentInteraction==null){
				mFragmentInteraction = CMInteractiveFragment.newInstance(index,
						new Bundle());
			}
			fg=mFragmentInteraction;
		}else if(sType.contains("Recommend")){
			if (mFragmentRe == null) {
			    mFragmentRe= CMRecommendFragment.newInstance();
			}
			fg=mFragmentRe;
		}
		
		return fg;
	} 

	/**
	 * The tag depends only on the container id and the type string, not on the menu index.
	 */
	private static String makeFragmentName(int viewId, String sType) {
	    return "main:" + "content" + ":" + viewId+":"+sType;
	}
	
	/**
	 * Only calls System.gc(); the class parameter is ignored.
	 */
	public static void logHeap(Class clazz) {  
	        System.gc();  
	    }
	/**
	 * Shake response: it plays a sound, splits two panels apart, brings them back, then opens the
	 * shake course screen.
	 */
	class Shake implements ShakeListener.OnShakeListener {
		/**
		 * Up to 10 simultaneous streams on the system stream; the sample is loaded once when the
		 * object is created.
		 */
		SoundPool pool=new SoundPool(10, AudioManager.STREAM_SYSTEM, 6);;
		int sourceid=pool.load(CMMainUI.this.getApplication(), R.raw.glass, 0);
		
		@Override
		public void onShake() {
			View guide = findViewById(R.id.guide);
			if (guide != null) {
				guide.setVisibility(View.GONE);
			}
			// Stops detection first, so further shakes are ignored during the animation.
			mShakeListerner.stop();
			pool.play(sourceid,0.1f, 0.1f, 0, 0, 1f);
			animone.clearAnimation();
			animtwo.clearAnimation();
			vibrater.setVisibility(View.VISIBLE);
			animone.setVisibility(View.VISIBLE);
			animtwo.setVisibility(View.VISIBLE);
			animone.startAnimation(mAnimation_down);
            animtwo.startAnimation(mAnimation_up);
            
            // After 1000 ms the first pair of animations is replaced by the second; 500 ms later
            // the panels hide and the fragment is pushed, about 1.5 s in all.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    animone.clearAnimation();
                    animtwo.clearAnimation();
                    animone.startAnimation(mAnimation_one);
                    animtwo.startAnimation(mAnimation_two);

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            animone.setVisibility(View.GONE);
                            animtwo.setVisibility(View.GONE);
                            CMShakeCourseFragment fragment   =CMShakeCourseFragment.newInstance();
                            PushFragmentToDetails(fragment);

                        }
                    }, 500);
                }
            }, 1000);
		}
	}
	@Override
	public void OnUpdateDataProgress(int nPercent) {

	}

	@Override
	public void OnUpdateDataFinish(int Result) {
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Only registered in initView, which is skipped when not logged in, hence the null check.
		if (receiver != null)
			unregisterReceiver(receiver);
		// Clears this activity's listeners from the singletons so they do not keep calling a
		// destroyed activity.
		CMChatList.getInstance().SetListener(null);
		CMMyInfo.GetInstance().SetListener(null, null);
		// Frees the SoundPool of the shake handler when shake detection was set up.
		if (mShake != null)
			mShake.pool.release();
	}
	
	/**
	 * Accepts only CJK ideographs from U+4E00 to U+9FA5, digits, ASCII letters, underscore and
	 * hyphen; because of {0,} the empty string also matches.
	 */
	public boolean isValidTagAndAlias(String s) {
		Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
		Matcher m = p.matcher(s);
		return m.matches();
	}
	/**
	 * 判断是否从推送跳到此界面
	 */
	public void isPush() {
		// Handles a pending push command once on each start, then clears the saved command and
		// flag so the next onStart does nothing.
		if(CMGetNewContent.GetInstance().Get_isPush()==true){
			Bundle bundle=new Bundle();
			bundle.putString("cmdtype", CMGetNewContent.GetInstance().Get_cmdtype());
			bundle.putString("cmdkeys", CMGetNewContent.GetInstance().Get_cmdID());
			// a copy goes with the intent: this bundle is cleared below (where intents are not
			// copied when started, the pushed item would be lost)
			PushMessageUtils.HandleCommand(new Bundle(bundle), CMMainUI.this);
			// The saved type and id are overwritten with empty strings together with the false
			// flag.
			bundle.putString("cmdtype", "");
			bundle.putString("cmdkeys", "");
			PushMessageUtils.saveIsPush(false, bundle);
		}
		
	}
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
		}
		
		class CMMyInfoBroadcasetReceiver extends BroadcastReceiver{
			@Override
			public void onReceive(Context context, Intent intent) {
				
			}
		}
		
		/* ======================  消息改变事件通知  ====================== */
		private CMChatList.IMChatListListener infoListener=new CMChatList.IMChatListListener() {
			@Override
			public void onLoaded(int Result) {
				// On a successful load with no groups cached, the group list is requested once;
				// either way the badge is refreshed.
				if ((Result == 0) && (CMMyGroup.getInstance().size() == 0)) {
					CMMyGroup.getInstance().requestGroupList();
				}
				updateInfoCount();
			}

			@Override
			public void onMessageChanged(int Result) {
				updateInfoCount();
			}

			
	};
	/**
	 * Shows the badge when there is at least one unread message and hides it at zero.
	 */
	public void updateInfoCount() {
		int count=CMChatList.getInstance().getUnreadCount();
		// setInfoListener runs in onCreate before exview is assigned, so callbacks that arrive
		// earlier skip the badge.
		if (exview != null)
		if (count > 0) {
			exview.setVisibility(View.VISIBLE);
		} else {
			exview.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Registered early in onCreate so chat load events during startup update the badge.
	 */
	public void setInfoListener(){
		CMChatList.getInstance().SetListener(infoListener);
	}
	
	/*-----------------*
	 * 
	 * 菜单双击刷新数据功能
	 * 
	 *-----------------*/
	int lastViewId = -1;
	boolean selectFirstItem = false;
	Timer mTimer = new Timer();
	/**
	 * Replaces the click listener of each menu child; the radio button still checks itself, and
	 * this adds the double-tap behaviour.
	 */
	private void setDoubleClickListener() {
		int childCount = rbgMenu.getChildCount();
		for (int i = 0; i < childCount; i++) {
		    View view = rbgMenu.getChildAt(i);
		    view.setOnClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(View v) {
		    		// 第一次点击
		    		if (!selectFirstItem) {
		    			// The first tap opens a 2 s window, and the Timer thread closes it again.
		    			selectFirstItem = true;
		    			mTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								selectFirstItem = false;
							}
						}, 2000);
		    		}
		    		// 双击
		    		else if (v.getId() == lastViewId) {
		    			// A second tap on the same button within the window makes the current list
		    			// fragment, or the inner page of a browser fragment, select its first
		    			// item.
		    			BaseFragment mInnerFragment = null;
		    			if (mCurrentFragment instanceof CMBrowserNewFragment) {
		    				mInnerFragment = ((CMBrowserNewFragment) mCurrentFragment).currentInnerFragment;
		    			} else if (mCurrentFragment instanceof CMRecommendFragment) {
		    				mInnerFragment = (CMRecommendFragment)mCurrentFragment;
		    			}
		    			
		    			if (mInnerFragment != null) {
		    				mInnerFragment.selectFirstOfList();
		    			}
		    		}
		    		// Recorded on every tap, so a second tap on a different button inside the
		    		// window only updates this id.
		    		lastViewId = v.getId();
		   }
		  });
		 }
	}
	 
	/**
	 * Used by PackageUtils.install; starting with request code 2 means that onActivityResult
	 * reselects the third tab after the installer returns.
	 */
	IMOnStartActivityListener startInstallActivity=new IMOnStartActivityListener() {
		
		@Override
		public void startToInstallActivity(Intent intent) {
			CMMainUI.this.startActivityForResult(intent, 2);
		}

		@Override
		public void showInstallMsg(int msg) {
		}
	};
	 
	
	private void JointoLibrary(){
		if(checkPlugins(getApplication())){
			int packageVersionCode = PackageInfoUtils.getVersionCode(getApplication(), packageName);
			int apkVersionCode = getSharedPreferences("guide", MODE_PRIVATE)
					.getInt("apk_version_code", 0);
			// Reinstalls only when both codes are known and the bundled APK is newer: bundled 12
			// against installed 10 installs, while a stored 0 (copy not finished) launches the
			// installed one.
			if (apkVersionCode != 0 && packageVersionCode != 0
					&& apkVersionCode > packageVersionCode) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						copyFile();
						PackageUtils.install(CMMainUI.this.getApplication(), updateFile.getPath(),startInstallActivity);
					}
				}).start();
			}else{
				startOpenLibary();
			}
		}else{
			// If the package is not installed, the bundled APK is copied again and handed to the
			// installer off the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					copyFile();
					PackageUtils.install(CMMainUI.this.getApplication(), updateFile.getPath(),startInstallActivity);
				}
			}).start();
		}			
	}

	/**
	 * Launches the external activity by explicit component; the user extras are added only when a
	 * user name is known.
	 */
	private void startOpenLibary(){
		ComponentName com = new ComponentName(packageName,activityName);
		Intent intent = new Intent();
		intent.setComponent(com);
		if(userName!=null){
			intent.putExtra("userId", userName);
			// The "enc" extra is a hash of the user name, connectStr and today's date, so its
			// value changes each day.
			String md5UserName=MD5Process(userName);
			intent.putExtra("enc", md5UserName);
			intent.putExtra("org", connectStr);
		}
		startActivityForResult(intent, 2);
	}
	
	/**
	 * True only if the package named in packageName is currently installed.
	 */
	public boolean checkPlugins(Context context){	
		return checkPluginExist(context, packageName);	
	}
	
	/**
	 * Builds userName + connectStr + the current local date as yyyy-MM-dd and returns the MD5
	 * helper's result for that string.
	 */
	private String  MD5Process(String userName)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String newDate = sdf.format(date);
        String connectUserName = userName+connectStr+newDate;
        MD5 md5 = new MD5();
        String ret = md5.getMD5ofStr(connectUserName);
        return ret;
	}
	
	/**
	 * Returns false for a null or empty name without querying the PackageManager.
	 */
	private static boolean checkPluginExist(Context context, String packageName){	
		if (packageName == null || "".equals(packageName))	
			return false;	
		try {		
			// Only packages that are currently installed are found.
			context.getPackageManager().getApplicationInfo(packageName,				
					0);  		
			return true;	
		} catch (PackageManager.NameNotFoundException e) {		
			return false;	
		}
	}
	/**
	 * Synchronized because the onCreate thread and the JointoLibrary threads can copy to the same
	 * file at once; each call overwrites the target.
	 */
	private synchronized void copyFile() {
		int length;
		try (InputStream fis = getAssets().open(apkName);
				FileOutputStream fos = new FileOutputStream(new File(updateFile.getPath()))) {
			// Streams in 1 KB chunks and writes only the bytes each read returned; I/O errors are
			// logged to the stack trace and not rethrown.
			byte[] buffer = new byte[1024];
			while ((length = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, length);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 comes from both the installer and the library launch; either one returns
		// the user to the third menu tab.
		if(requestCode == 2){
			int old = rbgMenu.getDescendantFocusability();
			// Focus to descendants is blocked only for the programmatic click, and the previous
			// setting is restored right after.
			rbgMenu.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			rbgMenu.getChildAt(2).performClick();
			rbgMenu.setDescendantFocusability(old);
		}
	}
	
	/**
	 * Callback that PackageUtils.install is given for starting the install activity and reporting
	 * install messages.
	 */
	public interface IMOnStartActivityListener{
		public void showInstallMsg(int msg);
		public void startToInstallActivity(Intent intent);
	}
}
