/*
 * Hosts the reader screen for one book: onCreate derives the book's file paths from the "bookid"
 * extra and starts OpenDocTask, which builds the ApabiKitScene off the UI thread and opens the
 * document. It then applies settings and the menu on the UI thread. The scene is shared state that
 * nearly every handler uses, so those handlers assume a successful open has already happened.
 * Selection events arrive through the SelectionCallback methods and drive the
 * ReaderViewSelectorButtonMgr popups. Results from the catalog, bookmark, settings, note and
 * annotation screens come back through onActivityResult and are routed by request code to scene
 * navigation or refresh calls.
 */
package com.talnelia.reading;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talnelia.util.ApplicationUtil;
import com.talnelia.util.PathUtil;
import com.talnelia.view.AnimationLoader;
import com.talnelia.view.MenuManager;
import com.talnelia.view.ReaderViewSelectorButtonMgr;
import com.talnelia.view.catalog.CatalogActivity;
import com.talnelia.view.setting.SettingsInfoManager;
import com.quavetor.talnelia.R;
import com.founder.apabikit.ApabiKit;
import com.founder.apabikit.ApabiKitScene;
import com.founder.apabikit.ApabiKitSettings;
import com.founder.apabikit.def.APABIKIT_DOC_OPEN_RETURN;
import com.founder.apabikit.def.APABIKIT_DOC_TYPE;
import com.founder.apabikit.def.APABIKIT_PAGE_ANIMATION;
import com.founder.apabikit.def.BaseData;
import com.founder.apabikit.def.CatalogData;
import com.founder.apabikit.def.FileHistoryInfo;
import com.founder.apabikit.def.Note;
import com.founder.apabikit.def.PositionData;
import com.founder.apabikit.def.SelectionCallback;
import com.founder.apabikit.domain.BookmarkRecord;
import com.founder.apabikit.domain.settings.SettingsInfo;

import java.io.Serializable;

public class ReadingActivity extends Activity implements SelectionCallback{

	private View menuContainer;
	private View navigationBar;
	/**
	 * Placeholder default; onCreate replaces it with PathUtil.APP_ROOT before OpenDocTask passes
	 * it to ApabiKit.initialize.
	 */
	public String appRoot = "/mnt/sdcard/apabiKitDemo";
	/**
	 * Overwritten in onCreate with the per-book path; getFilePath returns it so bookmark results
	 * can be matched to this book.
	 */
	private String filePath = "/mnt/sdcard/apabiKitDemo/HowtoMake.cebx";
	/**
	 * Starts as null, so the first OpenDocTask takes the plain open path; once an open returns the
	 * SECURITY code, the next task takes the password path and onPostExecute prompts for a
	 * password.
	 */
	private APABIKIT_DOC_OPEN_RETURN openRtn = null;
	private APABIKIT_DOC_TYPE docType = APABIKIT_DOC_TYPE.APABIKIT_DOC_TYPE_CEBX;
	private String cvxPath = "";
	private String bookId = "";
	/**
	 * Stays null until a document opens successfully, which is why hideMenu checks it before use.
	 */
	MenuManager menuManager;
	/**
	 * Created in OpenDocTask.doInBackground and released in onDestroy or before a password retry;
	 * most methods below call it without a null check.
	 */
	private ApabiKitScene scene;
	private boolean menuAndTimedShowed = false;
	private AnimationLoader mAnimationLoader = new AnimationLoader();
	
	
	/* 文件历史记录 */
	FileHistoryInfo historyInfo = null;
	
	/* 内容矩形 */
	private int mPageViewWidth = 0;
	/**
	 * Both set from the full display metrics in onCreate; because the window is fullscreen with no
	 * title, the page view can use the whole screen.
	 */
	private int mPageViewHeight = 0;
	
	/* 阅读设置 */
	ApabiKitSettings settingsInfo = new ApabiKitSettings();
	
	/**
	 * Created lazily by setMenuPosition or popupReadingDataMenu, so shadeRect and the hide methods
	 * skip it while it is still null.
	 */
	private ReaderViewSelectorButtonMgr mReaderViewSelectorButtonMgr = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature to be called before setContentView, so these two
		// lines must stay ahead of the layout inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //去掉标题栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  //去掉信息栏
		setContentView(R.layout.activity_reading);
		Intent  intent = getIntent();
		// Requires a "bookid" extra; both files sit in that book's directory, e.g. bookid "42"
		// gives 42.cebx and 42.cvx.
		bookId = intent.getExtras().getString("bookid");
		filePath = PathUtil.bookDir(bookId,bookId+".cebx").getAbsolutePath();
		cvxPath = PathUtil.bookDir(bookId,bookId+".cvx").getAbsolutePath();
		appRoot = PathUtil.APP_ROOT.getAbsolutePath();
		//设置页面尺寸
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mPageViewWidth = dm.widthPixels;
        mPageViewHeight = dm.heightPixels;
		
		//View
		menuContainer = findViewById(R.id.menupage);
		navigationBar = findViewById(R.id.readingnavigation);
		//初始化菜单
		initMenu();
    	// The back button is wired before opening starts, so the user can leave while the progress
    	// dialog is still up.
    	OpenDocTask task = new OpenDocTask();
    	task.execute();
	}
	
	//初始化菜单栏
	private  void  initMenu(){
		Button leftback = (Button) findViewById(R.id.leftback);
		leftback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回
				ReadingActivity.this.finish();
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_reading, menu);
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 102 is sent by catalogActivity; the other request codes are expected from
		// screens started elsewhere with the same numbers.
		super.onActivityResult(requestCode, resultCode, data);		
		switch(requestCode)
		{
		case 102:
			processCatalogAtvFinished(resultCode, data);
			break;
		case 100:
			processBookmarkAtvFinished(resultCode, data);
			break;
		case 111:
			processSettingsFinished(resultCode, data);
			break;
		case 121:
			processNoteAtvFinished(resultCode, data);
			break;
		case 125:
			processAnnotationAtvFinished(resultCode, data);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shown after an open reports the SECURITY code; OK tears down the old scene and runs a fresh
	 * OpenDocTask with the typed password, and Cancel closes the reader.
	 */
	private void askPassword(){
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(this)
			.setTitle("请输入密码")
			.setView(input)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The previous scene is destroyed first because the new task creates another
					// scene on the same page container.
					if(scene != null){
						scene.onDestroy();
					}
					OpenDocTask task = new OpenDocTask();
					task.pwd = input.getText().toString();
					task.execute();
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ReadingActivity.this.finish();
				}
			})
			.show();
	}
	
	public ApabiKitScene getScene(){
		return scene;
	}
	
	public MenuManager getMenuManager(){
		return menuManager;
	}
	
	public AnimationLoader getAnimationLoader() {
		return mAnimationLoader;
	}
	
	public int getViewWidth() {
		return mPageViewWidth;
	}

	public int getViewHeight() {
		return mPageViewHeight;
	}	

	public void menuAndTimeShowed(boolean showed) {
		this.menuAndTimedShowed = showed;
	}
	
	/**
	 * Forces curl page animation and fixed margins of 10 top/bottom and 20 left/right before
	 * pushing settings to the scene, then shows the book title; it needs a non-null scene.
	 */
	private void updateSettingInfo(){
        settingsInfo.setAnimationType(APABIKIT_PAGE_ANIMATION.APABIKIT_ANIMATION_CURL);
        settingsInfo.setTopPageMargin(10);
        settingsInfo.setBottomPageMargin(10);
        settingsInfo.setLeftPageMargin(20);
        settingsInfo.setRightPageMargin(20);
        scene.updateSetting(settingsInfo);

		TextView bookTitleView = (TextView) findViewById(R.id.booktitleview);
		bookTitleView.setText(scene.getFileTitle());
	}

	/**
	 * Loads the document in the background; only pwd varies between runs, and the shared fields
	 * scene, openRtn and historyInfo carry the outcome to onPostExecute.
	 */
	private class OpenDocTask extends AsyncTask<String,Void,Integer>{
		
		private String pwd = "";
		private ProgressDialog mProgressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is non-cancelable, so the UI stays blocked until onPostExecute dismisses
			// it.
			mProgressDialog = new ProgressDialog(ReadingActivity.this);  
			mProgressDialog.setIcon(android.R.drawable.ic_popup_sync);
			mProgressDialog.setMessage("正在打开图书...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}

    	@Override
    	protected Integer doInBackground(String... params) {
    		// Order matters: the kit is initialized before the scene is created on the
    		// page_content container, and the callback is registered before any open.
    		ApabiKit.initialize(ReadingActivity.this,appRoot);
    		scene = ApabiKitScene.create(ReadingActivity.this, (LinearLayout)findViewById(R.id.page_content),docType);
    		if(scene == null)
    		{
    			return -1;
    		}
    		scene.setSelectionCallBack(ReadingActivity.this);
    		// The catalog screen reaches the open book's scene here (for extraction).
    		ApplicationUtil.getInstance().setScene(scene);


    		// Waits for any pending reading-data save, e.g. one from a scene just destroyed by
    		// askPassword, before the file is opened again.
    		scene.waitReadingDataSaving();
    		//open security
    		if(openRtn == APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SECURITY){
    			openRtn = scene.openSecurity(filePath,pwd, docType);
        		if(openRtn != APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL)
        		{
        			return -1;
        		}
    		}
    		//open normal file
    		else
    		{
    			// A protected book returns SECURITY here; the -1 result plus that stored code make
    			// onPostExecute ask for a password instead of finishing.
    			openRtn = scene.open(filePath,cvxPath, docType);
        		if(openRtn != APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL){
        			return -1;
        		}    			
    		}

			// Each open starts with a fresh history record in reading mode 1; its isContentBox
			// flag is later passed to MenuManager.init.
			historyInfo = new FileHistoryInfo();
			historyInfo.lastReadingMode = 1;
    		//设置历史记录
    		scene.setHistoryRecord(historyInfo);
    		//init reader data
    		if(!scene.initReaderData())
    		{
    			return -1;
    		}
    		//init catalog and bookmark data
    		scene.loadFromFile();
    		//start catalog task
    		scene.startCatalogTask();
    		return 0;
    	}

    	@Override
    	protected void onPostExecute(Integer result) {
    		super.onPostExecute(result);
    		mProgressDialog.dismiss();
    		if(result == -1)
    		{
    			// a secured document stays open so that a password can still be entered
    			if(openRtn != APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SECURITY)
    			{
    				ReadingActivity.this.finish();
    			}
    			else
    			{
    				askPassword();
    			}
    		}
    		else if(result == -1)
    		{
    			ReadingActivity.this.finish();
    		}
    		else
    		{
    			//update ui
    			updateSettingInfo();
    			//update menu manager
    			menuManager = new MenuManager();
		    	// The menu is built with mode 2 and needs the opened scene, so it cannot be
		    	// created before a successful open.
		    	menuManager.init(ReadingActivity.this, scene,2,historyInfo.isContentBox);
    			scene.initAndRefreshView();
    		}
    	}		
	}
	
	@Override	
	public void shadeRect(int top,int bottom)	{
		if(mReaderViewSelectorButtonMgr != null) {
			mReaderViewSelectorButtonMgr.showLayoutToShade(top,bottom);
		}
	}

	@Override
	public void setMenuPosition(Rect rect){		
		// Creates the selector manager on first use so the selection rectangle can always be
		// shaded.
		if(mReaderViewSelectorButtonMgr == null){
			setReaderViewSelectorButtonMgr(new ReaderViewSelectorButtonMgr(this));
		}
		mReaderViewSelectorButtonMgr.showLayoutToShade(rect);
	}

	@Override
	public boolean isMenuShowing(){
		// Re-syncs the flag from the real visibility of the menu container each time before
		// answering.
		menuAndTimedShowed = (menuContainer.getVisibility() == View.VISIBLE);
		return (menuAndTimedShowed);
	}

	@Override
	public void hideMenu(){
		if(menuManager != null){
			menuManager.updateMenuAndTime(true);
		}
		if(mReaderViewSelectorButtonMgr != null){
			mReaderViewSelectorButtonMgr.hideAll();
		}
	}
	
	@Override
	public void showMenuAndTime(){
		menuAndTimedShowed=!menuAndTimedShowed;
		menuContainer.setVisibility(View.VISIBLE);
		navigationBar.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void hideMenuAndTime(){
		menuAndTimedShowed = ! menuAndTimedShowed;
		menuContainer.setVisibility(View.GONE);
		navigationBar.setVisibility(View.GONE);
		
		if(mReaderViewSelectorButtonMgr != null){
			mReaderViewSelectorButtonMgr.hideAll();
		}
	}
	
	@Override
	public void onNoteClicked(final Note note){
	}
	
	@Override
	public void popupMenuOnNothingSelected() {
	}
	
	@Override
	public void popupMenuOnTextSelected(boolean supportReadingData) {
		// Uses menu 1 for text selection, with the reading-data flag taken from
		// scene.getIsAnnotation() rather than from the argument.
		popupReadingDataMenu(1,scene.getIsAnnotation());
	}

	@Override
	public void popupMenuForAnnotationEdit() {
		// Menu 3 is the annotation-edit layout, always with reading data supported.
		popupReadingDataMenu(3,true);	
	}
	
	//popup ReadingData menu
	private void popupReadingDataMenu(int menuID, boolean supportReadingData) {	
		// Shares the lazily created manager with setMenuPosition, so both paths use one instance.
		ReaderViewSelectorButtonMgr selectorButtonMgr = getReaderViewSelectorButtonMgr();		
		if (null == selectorButtonMgr) {
			selectorButtonMgr = new ReaderViewSelectorButtonMgr(this);
			setReaderViewSelectorButtonMgr(selectorButtonMgr);
		}

		selectorButtonMgr.prepareLayout(menuID, true, supportReadingData);
	}

	@Override
	public void onTurnPage() {
		
	}

	@Override
	public void videoUnsupported(String videoPath) {
		
	}

	public void setReaderViewSelectorButtonMgr(ReaderViewSelectorButtonMgr readerViewSelectorButtonMgr) {
		mReaderViewSelectorButtonMgr = readerViewSelectorButtonMgr;
	}

	public ReaderViewSelectorButtonMgr getReaderViewSelectorButtonMgr() {
		return mReaderViewSelectorButtonMgr;
	}
	
	public FileHistoryInfo getHistoryRecord(){
		return historyInfo;
	}
	
	/**
	 * Reapplies settings, refreshes the theme, closes the menu and then paints the background
	 * color stored in SettingsInfoManager's common settings.
	 */
	public void onThemeSettings()
	{
		updateSettingInfo();
    	scene.updateTheme();
    	hideMenuAndTime();
    	scene.switchThemeBackground(SettingsInfoManager.getInstance().getCommen().backgroundColor);
	}
	private GotoView mGotoView;
		
	/**
	 * The GotoView is created once and reused; a new caller is built per call so it exposes the
	 * current scene's page count, titles and navigation.
	 */
	private void onGotoPage(){
		if(mGotoView == null){
			mGotoView = new GotoView();
			
		}		
		GotoViewCaller caller = new GotoViewCaller() {
			
			@Override
			public Context getContext() {
				return ReadingActivity.this;
			}
			
			@Override
			public LayoutInflater getLayoutInflater() {
				return ReadingActivity.this.getLayoutInflater();
			}
			
			@Override
			public int getPageCount() {
				return scene.getPageCount();
			}
			
			@Override
			public String getTitleForPageNo(int pageNo) {
		
				PositionData position = new PositionData(pageNo);
				// Page numbers here are treated as non-fixed indexes, unlike catalog positions,
				// which processCatalogAtvFinished marks as fixed.
				position.indexIsFixedIndex = false;
				return scene.getChapterTitle(position);
			}
			
			@Override
			public void gotoPage(int destPageNo) {
				PositionData position = new PositionData();
				position.index = destPageNo;
				position.indexIsFixedIndex = false;
				scene.gotoPage(position);			
			}

			@Override
			public void dividePage() {
				scene.dividePage(true);
			}

			@Override
			public int cancleDividePage() {
				// Undoing the page division can move the current page, so the page number is read
				// after the cancel.
				scene.cancleDividePage();
				return scene.getCurPageNo();
			}
		};
		mGotoView.show(caller,scene.getCurPageNo());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The scene can be null if creation failed in OpenDocTask.
		if(scene != null){
			scene.onDestroy();
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// The MENU key toggles the overlay, using the container's visibility rather than the
			// flag to decide which way.
			if(menuContainer.getVisibility() == View.GONE ){
				showMenuAndTime();
			}else{
				hideMenuAndTime();
			}
			handled = true;
			break;
		default:
			handled = super.onKeyUp(keyCode, event);
			break;
		}

		return handled;
	}

	//Catalog operation
	private void catalogActivity(){		
		// The catalog screen receives the scene's catalog with FileType 2 and no extraction, and
		// answers under request 102.
		CatalogData arg=scene.getCatalog();
		Intent intent=new Intent(ReadingActivity.this,CatalogActivity.class);
		intent.putExtra("HasExtract", false);
		intent.putExtra("FileType", 2);
		intent.putExtra("CatalogData", arg);			
		startActivityForResult(intent,102);
	}

	private void processCatalogAtvFinished(int resultCode, Intent data)
	{
		// Only result 103 carries a PositionData; it is marked as a fixed index before jumping to
		// it.
		if(resultCode == 103 && data != null)
		{
			Serializable obj = data.getSerializableExtra("PositionData");
			if(obj instanceof PositionData)
			{
				PositionData dest = (PositionData)obj;
				dest.indexIsFixedIndex = true;
				scene.gotoPage(dest);
			}
		}
	}
	
	private void processBookmarkAtvFinished(int resultCode, Intent data)
	{
		// Result 101 is acted on only when the returned path matches this book's file; a mismatch
		// or a missing record is just logged.
		if(resultCode == 101)
		{
			String filePath = data.getStringExtra("Path");
			if(filePath != null && filePath.equals(getFilePath()))
			{
				BookmarkRecord bookmarkRec = (BookmarkRecord) data.getSerializableExtra("BookmarkRecord");
				if(bookmarkRec == null)
				{
					Log.e("Error", "return data not set properly!");
				}
				else
				{
					scene.gotoPage(bookmarkRec);
				}				
			}
			else
			{
				Log.e("logic error", "file path incorrect!");
			}
		}
	}

	/**
	 * Ignores resultCode and data; settings are always reapplied. An animation change only
	 * switches the page animation and clears its flag, while any other return reapplies the theme
	 * and refreshes.
	 */
	private void processSettingsFinished(int resultCode, Intent data)
	{

		updateSettingInfo();   								
    	if(SettingsInfoManager.getInstance().isAnimationTypeChanged())
    	{
    		scene.switchTurnPageAnimation();
    		SettingsInfoManager.getInstance().setAnimationTypeChanged(false);
    	}
    	else
    	{			        			
    		onThemeSettings();
    		scene.refreshView();
    	}
	}

	private void processNoteAtvFinished(int resultCode, Intent data)
	{
		if(data == null)
		{
			return;
		}
		Note note = (Note) data.getSerializableExtra("Note");

		if(note == null)
		{
			return; 
		}
		else
		{

			// Result 122 saves the edited note, 123 deletes it, and any other code leaves it
			// untouched; the view is refreshed in every case with a non-null note.
			boolean haveChanges = true;
			switch(resultCode)
			{
			case 122:
				haveChanges = true;
				break;
			case 123:
				scene.deleteNote(note);
				haveChanges = false;
				break;
			default:
				haveChanges = false;
				break;
			}

			if(haveChanges)
			{    						
				
				scene.updateNote(note);              
			}
			
			scene.refreshView();
		}

	}

	private void processAnnotationAtvFinished(int resultCode, Intent data)
	{
		// Only result 126 with a BaseData extra navigates; anything else is ignored.
		if(resultCode != 126 || data == null)
		{
			return;
		}

		Serializable obj = data.getSerializableExtra("BaseData");
		if(obj == null || !(obj instanceof BaseData))
		{
			return;
		}
		BaseData readingDataObj = (BaseData)obj;
		scene.gotoPage(readingDataObj);
	}
	
	public String getFilePath()
	{
		return filePath;
	}

	/**
	 * Shows a theme picker dialog whose radio selection writes a background color to the settings
	 * and applies it to the open book at once.
	 */
	public void onReflowTheme() {
		if(scene != null )
		{
			scene.getHistoryRecord();
		}
		LayoutInflater inflater = getLayoutInflater();
		ScrollView layout = (ScrollView)inflater
				.inflate(R.layout.reader_settings_reflow_theme_dlg, null);

		final AlertDialog reflowThemeDlg = new AlertDialog.Builder(this).create();
		reflowThemeDlg.setTitle(getString(R.string.reader_settings_reflow_theme));
		reflowThemeDlg.setView(layout);
		final RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.reader_settings_reflow_theme);
		
		final RadioButton themeWhite = (RadioButton) layout.findViewById(R.id.reader_settings_reflow_theme_white);
		final RadioButton themeDefault = (RadioButton) layout.findViewById(R.id.reader_settings_reflow_theme_default);
		final RadioButton themeNight = (RadioButton) layout.findViewById(R.id.reader_settings_reflow_theme_night);
		
		final RadioButton themeGreen = (RadioButton) layout.findViewById(R.id.reader_settings_reflow_theme_blue);
		final RadioButton themePink = (RadioButton) layout.findViewById(R.id.reader_settings_reflow_theme_pink);
		final RadioButton themeYellow = (RadioButton) layout.findViewById(R.id.reader_settings_reflow_theme_yellow);
		final RadioButton themeBlue = (RadioButton) layout.findViewById(R.id.reader_settings_reflow_theme_green);
		
		final RadioButton themeRiceYellow = (RadioButton) layout.findViewById(R.id.reader_settings_reflow_theme_rice_yellow);
		final RadioButton themeLambSkin = (RadioButton) layout.findViewById(R.id.reader_settings_reflow_theme_lamb_skin);
		
		// Attached only to the radio button that starts checked: clicking an already-checked
		// button fires no checked-change event, so this listener is what closes the dialog in that
		// case.
		final View.OnClickListener radioBottonClickListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reflowThemeDlg.dismiss();
			}
		};

	
		int theme = SettingsInfo.getInstance().getCommonSettings().getTheme();
	
			
		// Matches the stored theme value against fixed color values to choose the initially
		// checked button; any unlisted value falls back to the default button.
		switch(theme){
		case -1184275:
			themeWhite.setChecked(true);
			themeWhite.setOnClickListener(radioBottonClickListener);
			break;
		case -1581364:
			themeDefault.setChecked(true);
			themeDefault.setOnClickListener(radioBottonClickListener);
			break;
		case -13948117: // R.color.reader_settings_theme_background_night
			themeNight.setChecked(true);
			themeNight.setOnClickListener(radioBottonClickListener);
			break;
		case -3350331:
			themeGreen.setChecked(true);
			themeGreen.setOnClickListener(radioBottonClickListener);			
			break;
		case -1390652:
			themePink.setChecked(true);
			themePink.setOnClickListener(radioBottonClickListener);
			break;
		case -1321064:
			themeYellow.setChecked(true);
			themeYellow.setOnClickListener(radioBottonClickListener);
			break;
		case -3485466:
			themeBlue.setChecked(true);
			themeBlue.setOnClickListener(radioBottonClickListener);
			break;
		case -1118759:
			themeRiceYellow.setChecked(true);
			themeRiceYellow.setOnClickListener(radioBottonClickListener);
			break;
		case -1187635:
			themeLambSkin.setChecked(true);
			themeLambSkin.setOnClickListener(radioBottonClickListener);
			break;
		default:
			themeDefault.setChecked(true);
			themeDefault.setOnClickListener(radioBottonClickListener);
			break;
		
	}		
	//设置focus	
		themeWhite.setNextFocusDownId(R.id.reader_settings_reflow_theme);
		themeDefault.setNextFocusDownId(R.id.reader_settings_reflow_theme);
		themeNight.setNextFocusDownId(R.id.reader_settings_reflow_theme);
		
		themeGreen.setNextFocusDownId(R.id.reader_settings_reflow_theme);
		themePink.setNextFocusDownId(R.id.reader_settings_reflow_theme);
		themeYellow.setNextFocusDownId(R.id.reader_settings_reflow_theme);
		themeBlue.setNextFocusDownId(R.id.reader_settings_reflow_theme);
		
		themeRiceYellow.setNextFocusDownId(R.id.reader_settings_reflow_theme);
		themeLambSkin.setNextFocusDownId(R.id.reader_settings_reflow_theme);
		
		//事件监听,切换主题
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Starts from the pulp color, which is kept if no button matches, and then picks
				// the color resource of the checked button.
				int theme = getResColor(R.color.reader_settings_theme_background_pulp_color);
				if (themeWhite.isChecked()){
					theme = getResColor(R.color.reader_settings_theme_background_white_color);
					
				}
				else if (themeDefault.isChecked()){
					theme = getResColor(R.color.reader_settings_theme_background_pulp_color);
				}
				else if (themeBlue.isChecked()){
					theme = getResColor(R.color.reader_settings_theme_background_blue_color);
				}
				else if (themePink.isChecked()){
					theme = getResColor(R.color.reader_settings_theme_background_pink_color);
				}
				else if (themeYellow.isChecked()){
					theme = getResColor(R.color.reader_settings_theme_background_yellow_color);
				}
				else if (themeGreen.isChecked()){
					theme = getResColor(R.color.reader_settings_theme_background_green_color);
				}
				else if (themeRiceYellow.isChecked()){
					theme = getResColor(R.color.reader_settings_theme_background_rice_yellow_color);
				}
				else if (themeLambSkin.isChecked()){
					theme = getResColor(R.color.reader_settings_theme_background_parchment_color);
				}else if (themeNight.isChecked()){
					theme = getResColor(R.color.reader_settings_theme_background_night);
				}

				// The color is stored, the common and document-type settings are persisted, and
				// the change flags are set before onThemeSettings reads the color back to apply
				// it.
				SettingsInfoManager.getInstance().getCommen().setBackgroundColor(theme);

				SettingsInfoManager.getInstance().updateCommenSettings();
				SettingsInfoManager.getInstance().updateSettings(docType);

				reflowThemeDlg.dismiss();
				SettingsInfo.getInstance().setChanges(true);	
				SettingsInfo.getInstance().getCommonSettings().setChanges(true);

				onThemeSettings();
				scene.refreshView();

			}
		});
		reflowThemeDlg.show();
	}

	/**
	 * Resolves a color resource id to its ARGB value through the activity's resources.
	 */
	private int getResColor(int resid) {
		return getResources().getColor(resid);
	}

}
