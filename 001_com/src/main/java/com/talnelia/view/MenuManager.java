/*
 * MenuManager runs the reading screen's menu and its status overlays for a ReadingActivity and its
 * scene. init stores both objects and finds the menu buttons. It shows the set of buttons that
 * fits the scene's fixed or reflow strategy and registers the search callback and the
 * page-division updater. Every button click goes through OnMenuClicked, which hides the menu first
 * and then opens the catalog, bookmarks, annotations, go-to-page, search, theme or crop action.
 * During page division the scene calls Updater, which changes the top progress text and progress
 * bars and sends time tips through a Handler, where a one-shot Timer later swaps the tip for a
 * bar. Search uses a Face panel: its listeners start searches, and the scene shows or hides it and
 * sets its previous/next state through SearchCallback. init must run before the other methods,
 * because most of them read the fields it sets.
 */
package com.talnelia.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnelia.reading.GotoView;
import com.talnelia.reading.GotoViewCaller;
import com.talnelia.reading.ReadingActivity;
import com.talnelia.util.PathUtil;
import com.talnelia.util.StringUtil;
import com.talnelia.util.UIUtils;
import com.talnelia.view.annotation.AnnotationActivity;
import com.talnelia.view.bookmark.BookmarksActivity;
import com.talnelia.view.catalog.CatalogActivity;
import com.talnelia.view.search.Face;
import com.talnelia.view.setting.SettingsInfoManager;
import com.quavetor.talnelia.R;
import com.founder.apabikit.ApabiKitScene;
import com.founder.apabikit.def.APABIKIT_DOC_STRATEGY;
import com.founder.apabikit.def.APABIKIT_SEARCH_RESULT;
import com.founder.apabikit.def.BaseData;
import com.founder.apabikit.def.CatalogData;
import com.founder.apabikit.def.DividePageUpdater;
import com.founder.apabikit.def.PositionData;
import com.founder.apabikit.def.SearchCallback;
import com.founder.apabikit.domain.BookmarkRecord;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MenuManager
{

    /**
     * Top text showing either "current/total" pages or a percentage, written by setProgressAndTime
     * and by the Updater callbacks.
     */
    private TextView mTopReadingProgress;

	// 文件类型
	private int fileType;

	// 阅读页面对象
	private ReadingActivity readingViewActivity;

	// 菜单布局对象
	private View mMenuLayout;
	/**
	 * Hidden and shown together with mMenuLayout in updateMenuAndTime.
	 */
	private View NavigationLayout;
	// 跳转页布局对象
	private GotoView mGotoView;
	/**
	 * Found in init and given an OnMenuClicked; clicks are dispatched by view id, so these fields
	 * only keep the references.
	 */
	private Button mBtnGotoPage, mBtnCatalog, mBtnBookMark, mBtnAnnotationsList;
	private Button btnCancleDivide, mBtnSearch, mBtnSet;
	// 菜单布局中的按钮
	private Button mBtnLayoutFixedContentbox, mBtnLayoutReflowTheme,
			mBtnLayoutSwitchToFixed, mBtnLayoutSwitchToReflow,
			mBtnLayoutAnnotationsList;
	private Button mBtnZoomIn, mBtnZoomOut;

	/**
	 * These four are set by initMenuFixed or initMenuReflow only in the branch that attaches their
	 * listener, so each stays null until that branch runs; showContenBox needs mBtnFixedContentbox
	 * from initMenuFixed with fileType 2.
	 */
	private Button mBtnFixedContentbox;
	private Button mBtnReflowTheme;
	private Button mBtnSwitchToFixed;
	private Button mBtnSwitchToReflow;

	// 字符选择窗口布局对象
	private RelativeLayout mSelectorLayout;
	// 顶端百分比、时间
	private RelativeLayout mPercentAndTime;
	// 台头
	private TextView mTopTime;
	private TextView mTopBookName;

	/**
	 * Made invisible by mBtnFixedTopTurnPageTipsListenter when its animation ends.
	 */
	private Button mBtnFixedTopTurnPageTips;

	/**
	 * Loaded once, on the first initMenuFixed, and reused after a later switch back to fixed
	 * layout.
	 */
	private Animation mBtnFixedTopTurnPageTipsAnimation;

	private TextView divideTips;
	private View divideTipsContainer;
	/**
	 * For fileType 1, both bars get the same progress value, scaled to 0..10000 in
	 * Updater.updateProgress.
	 */
	private ProgressBar progressBarCancleble;
	private ProgressBar progressBar;
	/**
	 * At most one pending timer: startTimer cancels the old Timer before it schedules a new
	 * one-shot task.
	 */
	private Timer timer;
	/**
	 * Set by cancleDividePage and cleared by onDivideStart; with isPreparePageInfoing it chooses
	 * percentage or page numbers in getReadingProgressStr.
	 */
	private boolean cancleDivide;//是否取消过拆分
	private DivideTimerTask timerTask;
	/**
	 * The handler shows any other what value as a remaining-time count, so a timeTips value of
	 * -100 or -101 would be taken as one of these codes.
	 */
	private final int MESG_TIMER = -100;
	private final int MESG_SHOW_PROGRESS = -101;
	/**
	 * Text length limit passed to scene.getReadingData when the annotation list is built.
	 */
	private final int MAX_BARABLE_CONTENT_TEXT_LEN = 50;

	private ApabiKitScene scene;
	
	
	/**
	 * True from onDivideStart until updatePageNums, onDivideFalied or onCancle clears it.
	 */
	private boolean isPreparePageInfoing;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that runs init, so
     * divide events that Updater sends here change views on that thread.
     */
    private Handler timeTipsHandler = null;

    /**
     * Order matters: scene is stored before updataFixedAndReflowMenu reads its strategy, and the
     * layout buttons are found before initMenuFixed or initMenuReflow change their visibility.
     */
    public void init(ReadingActivity readingViewActivity,
            ApabiKitScene apabikitScene, int fileType, boolean isContentBox) {
        this.readingViewActivity = readingViewActivity;
        this.scene = apabikitScene;
        this.fileType = fileType;
        // Lets the scene show or hide the search panel and report prev/next availability.
        apabikitScene.setSearchCallback(searchCallback);

        // Must be set before the mBtnLayout lookups below, which search inside this view.
        mMenuLayout = readingViewActivity.findViewById(R.id.menupage);
        NavigationLayout = readingViewActivity.findViewById(R.id.readingnavigation);

        mBtnGotoPage = findBtnAndSetClickListener(R.id.gotopage);
        mBtnCatalog = findBtnAndSetClickListener(R.id.catalogbutton);
        mBtnBookMark = findBtnAndSetClickListener(R.id.book_mark);
        mBtnAnnotationsList = findBtnAndSetClickListener(R.id.annotbutton);
        mBtnSearch = findBtnAndSetClickListener(R.id.book_search);

        mBtnLayoutFixedContentbox = (Button) mMenuLayout
                .findViewById(R.id.showcontentboxbutton);
        mBtnLayoutReflowTheme = (Button) mMenuLayout
                .findViewById(R.id.themebutton);
        mBtnLayoutSwitchToFixed = (Button) mMenuLayout
                .findViewById(R.id.btn_layout_switch_to_fixed);
        mBtnLayoutSwitchToReflow = (Button) mMenuLayout
                .findViewById(R.id.btn_layout_switch_to_reflow);
        mBtnLayoutAnnotationsList = (Button) mMenuLayout
                .findViewById(R.id.annotbutton);

        // Needs the five mBtnLayout buttons found above; each branch dereferences them.
        updataFixedAndReflowMenu(fileType, isContentBox);

        initTopPercentAndTime();

        // Runs last; it registers Updater and creates the handler that Updater posts to.
        initDivideLayout();

    }




    /**
     * The branch follows the scene's current strategy, not fileType; fileType only decides which
     * extra buttons each branch shows.
     */
    private void updataFixedAndReflowMenu(int fileType, boolean isContentBox) {
        if (scene.isFixedType() == (APABIKIT_DOC_STRATEGY.DOC_FIXED))
        {// 定位版式
            initMenuFixed(fileType, isContentBox);

        } else// 流式版式
        {
            initMenuReflow(fileType);
        }
    }

	/**
	 * The button is looked up in the whole activity, and each call attaches a new OnMenuClicked,
	 * which replaces any listener set before.
	 */
	private Button findBtnAndSetClickListener(int btnId) {
		Button btn = (Button) readingViewActivity.findViewById(btnId);
		btn.setOnClickListener(new OnMenuClicked());
		return btn;
	}

	/**
	 * 设置流式版式菜单按钮
	 */


    public void initMenuReflow(int fileType) {
        // 菜单的切换版式按钮
        mBtnLayoutSwitchToReflow.setVisibility(View.GONE);

        // 菜单的裁切边距按钮
        mBtnLayoutFixedContentbox.setVisibility(View.GONE);

        // For other file types the switch-to-fixed and annotation buttons keep whatever visibility
        // they already had.
        if (2 == fileType) {
            // 菜单的切换版式按钮
            mBtnLayoutSwitchToFixed.setVisibility(View.VISIBLE);

            // 菜单的批注摘要按钮
            mBtnLayoutAnnotationsList.setVisibility(View.VISIBLE);
            // The listener is attached only here, so switch-to-fixed reacts to clicks only for
            // fileType 2.
            mBtnSwitchToFixed = findBtnAndSetClickListener(R.id.btn_layout_switch_to_fixed);
        }

        // 菜单的版式主题按钮
        mBtnLayoutReflowTheme.setVisibility(View.VISIBLE);
        // In reflow layout the theme button gets its listener for every file type.
        mBtnReflowTheme = findBtnAndSetClickListener(R.id.themebutton);
    }

	/**
	 * 设置定位版式菜单按钮
	 */


    public void initMenuFixed(int fileType, boolean isContentBox) {
        // 隐藏流式菜单
        // 菜单的版式主题按钮
        mBtnLayoutReflowTheme.setVisibility(View.GONE);
        // 菜单的切换版式按钮
        mBtnLayoutSwitchToFixed.setVisibility(View.GONE);

        // Only fileType 2 gets crop, switch-to-reflow and annotations in fixed layout; for other
        // types those buttons keep their earlier visibility.
        if (2 == fileType) {
            // 显示定位菜单
            // 菜单的裁切边距按钮
            mBtnLayoutFixedContentbox.setVisibility(View.VISIBLE);
            // 菜单的版式切换按钮
            mBtnLayoutSwitchToReflow.setVisibility(View.VISIBLE);
            // 菜单的批注摘要按钮
            mBtnLayoutAnnotationsList.setVisibility(View.VISIBLE);
            mBtnFixedContentbox = findBtnAndSetClickListener(R.id.showcontentboxbutton);
            mBtnSwitchToReflow = findBtnAndSetClickListener(R.id.btn_layout_switch_to_reflow);
            // A document without reflow data keeps a disabled switch button; nothing in this class
            // enables it again.
            if ( !scene.hasReflowInfo() ) {
                mBtnSwitchToReflow.setEnabled( false );
            }
        }

        // Lazy load keeps one Animation instance across repeated fixed-layout setups.
        if (null == mBtnFixedTopTurnPageTipsAnimation) {
            mBtnFixedTopTurnPageTipsAnimation = AnimationUtils.loadAnimation(
                    readingViewActivity, R.anim.reader_view_fixed_top_turn_page_tips);
        }

        // The listener is set again on every call, but it is the same object each time.
        mBtnFixedTopTurnPageTipsAnimation
                .setAnimationListener(mBtnFixedTopTurnPageTipsListenter);
    }

    /**
     * Only looks up the top status views and the selector layout; their texts are filled later by
     * setProgressAndTime and Updater.
     */
    private void initTopPercentAndTime() {
        setmSelectorLayout((RelativeLayout) readingViewActivity
                .findViewById(R.id.layout_view_text_selector_pop_menu));
        mTopReadingProgress = (TextView) readingViewActivity.findViewById(R.id.top_percent);
        mTopTime = (TextView) readingViewActivity.findViewById(R.id.top_time);
        mTopBookName = (TextView) readingViewActivity.findViewById(R.id.top_book_name);
        mBtnFixedTopTurnPageTips = (Button) readingViewActivity.findViewById(R.id.btn_fixed_top_turn_page_tips);

    }

    private void initDivideLayout() {

        // 条件恒为真，总是设置拆分页更新器
        if ((fileType != 1) || (fileType != 4)) {
            // The Updater is registered here and receives all page-division events for this menu.
            scene.setDividePageUIUpdater(new Updater());
        }
        if (fileType != 1) {
        }
        // The divide updater's views and the handler its time tips go through.
        divideTipsContainer = readingViewActivity.findViewById(R.id.divide_tips_container);
        divideTips = (TextView) readingViewActivity.findViewById(R.id.divideing_tips);
        progressBarCancleble = (ProgressBar) readingViewActivity.findViewById(R.id.dividepage_rating_little_bar);
        progressBar = (ProgressBar) readingViewActivity.findViewById(R.id.progressbar_prosessor);
        // Created after the views above, because its messages change them.
        createTimeTipsHandler();
    }

    /**
     * One GotoView is created and kept; each call passes it a new caller that reads the current
     * scene.
     */
    private void onGotoPage() {
		if (mGotoView == null) {
			mGotoView = new GotoView();
		}
		GotoViewCaller caller = new GotoViewCaller() {

			@Override
			public Context getContext() {
				return readingViewActivity;
			}

			@Override
			public LayoutInflater getLayoutInflater() {
				return readingViewActivity.getLayoutInflater();
			}

			@Override
			public int getPageCount() {
				return scene.getPageCount();
			}

			@Override
			public String getTitleForPageNo(int pageNo) {
				PositionData pos = new PositionData(pageNo);
				pos.indexIsFixedIndex = false;// 要查询流式index就应该设置为false!!
				return scene.getChapterTitle(pos);
			}

			@Override
			public void gotoPage(int destPageNo) {
				PositionData pos = new PositionData();
				// Destination goes in as a reflow index (indexIsFixedIndex false), the same form
				// getTitleForPageNo uses.
				pos.index = destPageNo;
				pos.indexIsFixedIndex =false;
				scene.gotoPage(pos);
			}

			@Override
			public void dividePage() {
				scene.dividePage(true);
			}

			@Override
			public int cancleDividePage() {
                // Goes through the outer method so cancleDivide is set, then returns the page the
                // scene now shows.
                MenuManager.this.cancleDividePage();
                return scene.getCurPageNo();
			}

		};

		// The go-to view opens at the current page number.
		mGotoView.show(caller, scene.getCurPageNo());
	}

	/**
	 * After the scene switches strategy, the menu is rebuilt for the new one, with the crop flag
	 * read from the history record.
	 */
	private void switchFlow() {
		scene.switchFlow();

		updataFixedAndReflowMenu(fileType, readingViewActivity
				.getHistoryRecord().isContentBox);
	}

	private void onZoomOut() {
		scene.onZoomOut();
	}

	private void onZoomIn() {
		scene.onZoomIn();
	}

	/**
	 * The icon comes from isContentBox as it is before scene.showContenBox runs: false gives the
	 * crop drawable, true gives cropwill.
	 */
	private void showContenBox() {
		if (!readingViewActivity.getHistoryRecord().isContentBox) {
			Drawable contenBox = readingViewActivity.getResources().getDrawable(
					R.drawable.crop);
			mBtnFixedContentbox.setCompoundDrawablesWithIntrinsicBounds(null, contenBox, null,
					null);
		} else {
			Drawable contenBox = readingViewActivity.getResources().getDrawable(
					R.drawable.cropwill);
			mBtnFixedContentbox.setCompoundDrawablesWithIntrinsicBounds(null, contenBox, null,
					null);
		}

		scene.showContenBox();
	}

	/**
	 * 跳转到批注摘要页
	 */
	private void annotationsListActivity() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		// The map is serialized into the bundle under "ReadingData" and opened with request code
		// 125.
		HashMap<Integer, ArrayList<BaseData>> readingData = scene
				.getReadingData(MAX_BARABLE_CONTENT_TEXT_LEN);
		bundle.putSerializable("ReadingData", readingData);
		intent.putExtras(bundle);

		intent.setClass(readingViewActivity, AnnotationActivity.class);
		readingViewActivity.startActivityForResult(intent, 125);
	}

	/**
	 * 跳转到书签页
	 */
	private void bookmarkActivity() {
		Intent intent = new Intent();
		intent.setClass(readingViewActivity, BookmarksActivity.class);

		Bundle bundle = new Bundle();
		// The bookmark record is built from the current position and sent with the file path and
		// cache directory, under request code 100.
		BookmarkRecord record = scene.createBookMarkInfo();
		bundle.putSerializable("BookmarkRecord", record);
		bundle.putString("Path", readingViewActivity.getFilePath());
		bundle.putString("CacheDir", PathUtil.getCache()
				.getAbsolutePath());

		intent.putExtras(bundle);
		readingViewActivity.startActivityForResult(intent, 100);
	}

	/**
	 * 跳转到目录页
	 */
	private void catalogActivity() {
		CatalogData catalogData = scene.getCatalog();

		Intent intent = new Intent(readingViewActivity, CatalogActivity.class);
		// HasExtract is true only when fileType is 1; the catalog goes out under request code 102.
		intent.putExtra("HasExtract", (fileType == 1) ? true
				: false);
		intent.putExtra("FileType", fileType);
		intent.putExtra("CatalogData", catalogData);

		readingViewActivity.startActivityForResult(intent, 102);
	}

	/**
	 * 跳转到设置页
	 */
	
	private void settingActivity() {
	}

	/**
	 * Resets the panel through initSearchLayout, then slides it in if it is hidden.
	 */
	private void onSearch() {
		initSearchLayout();
		showSearchLayout();
	}

	/**
	 * The keyword is set between reset and show, so the panel opens already filled.
	 */
	private void onSearch(String keyword) {
		initSearchLayout();
		face.setKeyWord(keyword);
		showSearchLayout();
	}

	/**
	 * The flag is set before the scene call, so any getReadingProgressStr run from onCancle takes
	 * the percentage branch.
	 */
	private void cancleDividePage() {
		cancleDivide = true;
		scene.cancleDividePage();

	}

	/**
	 * Every menu click first hides the menu and navigation and tells the activity they are hidden,
	 * whichever button it was.
	 */
	private void updateMenuOnClick(View v) {
		updateMenuAndTime(true);
		readingViewActivity.menuAndTimeShowed(false);
	}

	private boolean isOnClickZoomMenu(View v) {
		return (v != null) && (v.getId() == mBtnZoomIn.getId() || v.getId() == mBtnZoomOut.getId());
	}

	/**
	 * The time is formatted from the current clock in 24-hour form, for example 14:05.
	 */
	private void setProgressAndTime() {
		// 设置时间
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");// 实例化，并设置时间风格
		Calendar cal = Calendar.getInstance();

		mTopReadingProgress.setText(getReadingProgressStr());
		mTopTime.setText(df.format(cal.getTime()));
		// 更新书名标题
		mTopBookName.setText(scene.getCaptionForShowing());

	}

	/**
	 * Example: fileType 1 during division with getPercent 0.4567 gives "45.67%"; otherwise page 12
	 * of 300 gives "12/300". Other file types always show page numbers.
	 */
	private CharSequence getReadingProgressStr() {
		String ret = null;
		if (fileType == 4 || fileType == 1) {
			//正在解析分页或取消过分页时显示百分比，否则显示页码
			if (isPreparePageInfoing || cancleDivide) {
				DecimalFormat decFormat = new DecimalFormat("0.00");
				String percent = decFormat.format(scene.getPercent() * 100);
				ret = percent + "%";

			} else {
				scene.getPageCount();
				
				ret = scene.getCurPageNo() + "/" + scene.getPageCount();
			}
		} else {
			scene.getPageCount();
			ret = scene.getCurPageNo() + "/" + scene.getPageCount();

		}
		return ret;
	}

	/**
	 * true hides both the menu and the navigation layout; false shows both.
	 */
	public void updateMenuAndTime(boolean toHide) {
        if (toHide) {
            mMenuLayout.setVisibility(View.GONE);
            NavigationLayout.setVisibility(View.GONE);
        }else {
            mMenuLayout.setVisibility(View.VISIBLE);
            NavigationLayout.setVisibility(View.VISIBLE);
        }
	}

	public void setmSelectorLayout(RelativeLayout mSelectorLayout) {
		this.mSelectorLayout = mSelectorLayout;
	}

	public RelativeLayout getmSelectorLayout() {
		return mSelectorLayout;
	}

	private Animation.AnimationListener mBtnFixedTopTurnPageTipsListenter = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mBtnFixedTopTurnPageTips.setVisibility(View.GONE);
		}

	};

	/**
	 * MESG_TIMER arrives 10 s after the last time tip and, if division is still running, swaps the
	 * tip for the bar. MESG_SHOW_PROGRESS only shows the bar. Any other value is shown as a
	 * remaining time.
	 */
	private void createTimeTipsHandler(){
		if(timeTipsHandler == null){
			timeTipsHandler = new Handler(){

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
		            if (msg.what == MESG_TIMER) {
		                if (isPreparePageInfoing) {
		                    divideTipsContainer.setVisibility(View.GONE);

	                        progressBar.setVisibility(View.VISIBLE);
	                    }

	                } else if (msg.what == MESG_SHOW_PROGRESS) {
	                    progressBar.setVisibility(View.VISIBLE);
		            }else {
		            	progressBar.setVisibility(View.GONE);
		            	divideTipsContainer.setVisibility(View.VISIBLE);
		            	
		                // The value goes into the divide_time text through StringUtil.replace on
		                // '%', after the divide_doing text.
		                String divideTimeTip = getStringRes(R.string.divide_doing)
		                		+StringUtil.replace(getStringRes(R.string.divide_time), '%', Integer.toString(msg.what));
		                divideTips.setText(divideTimeTip);
		                // Each new time tip restarts the 10-second timer, so the tip stays until
		                // 10 s pass without another.
		                startTimer(10000);
		            }
				}
				
			};
		}
	}
	
	private String getStringRes(int resId){
		return readingViewActivity.getResources().getString(resId);
	}

	/**
	 * Runs on the Timer's thread, so it only posts to timeTipsHandler and leaves views alone.
	 */
	class DivideTimerTask extends TimerTask {

		@Override
		public void run() {
			timeTipsHandler.sendEmptyMessage(MESG_TIMER);
		}

	}
	
	private void startTimer(int delay){
		if(timer != null){
			timer.cancel();
		}
		timer = new Timer();
		timerTask = new DivideTimerTask();
		timer.schedule(timerTask, delay);
	}

	/**
	 * Moves to the next match of the running search in the scene.
	 */
	private View.OnClickListener nextListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			scene.searchNext();
		}

	};

	/**
	 * Moves to the previous match of the running search in the scene.
	 */
	private View.OnClickListener prevListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			scene.searchPrevious();
		}

	};

	private Face face;

	/**
	 * The Face is built once with the panel ids and the four listeners; setInitFace resets it on
	 * every call.
	 */
	private void initSearchLayout() {
		if (face == null) {
			face = new Face();
			face.initialize(readingViewActivity,
					R.id.common_relative_layout_search,
					R.id.sub_btn_common_search, R.id.sub_btn_common_previous,
					R.id.sub_btn_common_next, R.id.common_search_content,
					searchBtnListener, prevListener, nextListener,
					inputBoxListener);
		}

		face.setInitFace();
	}

	private View.OnClickListener searchBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			String str = getSearchKeyWord();

			// Starts a search in the whole book with the text from the input box.
			boolean ok = scene.startSearchInBook(str);
			if (!ok) {
			}
		}

	};

	private boolean isSearcherShowing() {
		// A null face counts as not showing.
		return face == null ? false : face.isShowing();
	}

	/**
	 * Always returns true, whether the panel was shown or hidden.
	 */
	private boolean showSearcherLayout(boolean isShow) {
		if (isShow) {
			showSearchLayout();
		} else {
			hideSearchLayout();
		}

		return true;
	}

	/**
	 * Passes the previous/next pair named by the result, for example HAVEPRE_NONEXT gives (true,
	 * false); any other value gives (false, false). Does nothing before the Face exists.
	 */
	private void setSearcherLayoutState(APABIKIT_SEARCH_RESULT result) {
		if (face != null) {
			switch (result) {
			case APABIKIT_SEARCH_RESULT_NOPRE_NONEXT:
				face.setFaceState(false, false);
				break;
			case APABIKIT_SEARCH_RESULT_HAVEPRE_NONEXT:
				face.setFaceState(true, false);
				break;
			case APABIKIT_SEARCH_RESULT_NOPRE_HAVENEXT:
				face.setFaceState(false, true);
				break;
			case APABIKIT_SEARCH_RESULT_HAVEPRE_HAVENEXT:
				face.setFaceState(true, true);
				break;
			default:
				face.setFaceState(false, false);
				break;
			}
		}
	}

	/**
	 * True only when both the Face and its layout exist.
	 */
	private boolean isSearhLayoutInit() {
		return (face == null) ? false : (face.getLayout() == null) ? false
				: true;
	}

	/**
	 * face must not be null; the callers are listeners handed to face.initialize.
	 */
	private String getSearchKeyWord() {
		return face.getKeyWord();
	}

	private void hideVirtualKeyboard() {
		if( face != null )
        {
		    UIUtils.hideVirtualKeyboard(readingViewActivity,face.getLayout());
		}
	}

	/**
	 * Acts only when the panel layout exists and is hidden; the slide-up animation starts before
	 * the panel is shown.
	 */
	private void showSearchLayout() {
		if (face != null) {
			if (face.getLayout() != null) {
				if (!face.isShowing()) {
					face.getLayout().startAnimation(
							readingViewActivity.getAnimationLoader()
									.getUpInAnimation(readingViewActivity));

					face.show(true);
				}
			}
		}
	}

	/**
	 * Hiding the panel also closes the search in the scene, so a later open starts with no active
	 * search.
	 */
	private void hideSearchLayout() {
		if (face != null) {
			if (face.getLayout() != null) {
				if (face.isShowing()) {
					face.getLayout().startAnimation(
							readingViewActivity.getAnimationLoader()
									.getDownOutAnimation(readingViewActivity));

					face.show(false);
					// 关闭
					scene.closeSearch();
				}
			}
		}
	}

	/**
	 * Enter is handled on key up: the keyboard is hidden, the search runs and the event is
	 * consumed. Enter key-down and all other keys return false and pass on.
	 */
	private View.OnKeyListener inputBoxListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			if (null != view) {
				if ((KeyEvent.KEYCODE_ENTER == keyCode)
						&& (KeyEvent.ACTION_UP == event.getAction())) {
					hideVirtualKeyboard();
					
					scene.startSearchInBook(getSearchKeyWord());
					
					return true;
				}
			}
			return false;
		}
	};

	/**
	 * The scene calls back through here to show or hide the panel, ask whether it is showing, and
	 * report prev/next state.
	 */
	private SearchCallback searchCallback = new SearchCallback() {

		@Override
		public void showSearch(boolean isShow) {
			showSearcherLayout(isShow);
		}

		@Override
		public boolean isSearchShowing() {
			return MenuManager.this.isSearcherShowing();
		}

		@Override
		public void onSearchResult(APABIKIT_SEARCH_RESULT result) {
			setSearcherLayoutState(result);
		}
	};

	/**
	 * A single instance type serves every menu button, switching on the clicked view's id.
	 */
	private class OnMenuClicked implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			updateMenuOnClick(v);
			switch (v.getId()) {
			case R.id.catalogbutton:
				catalogActivity();
				break;
			case R.id.annotbutton:
				annotationsListActivity();
				break;
			case R.id.btn_layout_switch_to_reflow:
			case R.id.btn_layout_switch_to_fixed:
				switchFlow();
				break;
			case R.id.gotopage:
			    // Exceptions from opening the go-to view are printed and dropped; the menu is
			    // already hidden by then.
			    try {
                    onGotoPage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
				break;
			case R.id.themebutton:
				// The scene's current view degree is saved to the common settings before the
				// activity opens the theme screen.
				SettingsInfoManager.getInstance().getCommen()
						.setViewDegree(scene.getViewDegree());
				readingViewActivity.onReflowTheme();
				break;
			case R.id.showcontentboxbutton:
				showContenBox();
				break;
			case R.id.book_search:
				onSearch();
				break;
			case R.id.book_mark:
				bookmarkActivity();

				break;
			default:
				break;
			}
		}
	}


    /**
     * Callbacks from the scene's page division; each one changes the busy flag, the bars or the
     * top text.
     */
    private class Updater implements DividePageUpdater {
        @Override
        public void updatePageNums(int pages) {
            // Division is done; the GotoView gets the current page, and the top shows it over the
            // new total, for example "12/300".
            isPreparePageInfoing = false;
            if (mGotoView != null) {
                mGotoView.onParseFinshed(scene.getCurPageNo());
            }
            if (fileType == 1) {
                divideTipsContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
            mTopReadingProgress.setText(scene.getCurPageNo() + "/" + pages);
        }

        @Override
        public void updateProgress(int curPackNum, int total) {
            if (mGotoView != null) {
                mGotoView.onUpdateProgress(curPackNum, total);
            }
            if (fileType == 1) {
                final int max = 10000;
                // Example: 3 of 8 packs gives 3750 of 10000. With total 0 the float division gives
                // Infinity (or NaN when curPackNum is also 0), which the int cast turns into
                // Integer.MAX_VALUE or 0.
                int progress = (int) ((float) curPackNum / total * max);
                progressBarCancleble.setProgress(progress);
                progressBar.setProgress(progress);

            }
        }

        @Override
        public void timeTips(int leftTime) {
            // The remaining time travels as the message's what value.
            timeTipsHandler.sendEmptyMessage(leftTime);
        }

		@Override
		public void showProgress(long startTime) {
			// Asks the handler to show the progress bar.
			timeTipsHandler.sendEmptyMessage(MESG_SHOW_PROGRESS);
		}

        @Override
        public void onDivideFalied() {
            // Only clears the busy flag and notifies the GotoView; the top text is left as it was.
            isPreparePageInfoing = false;
            if (mGotoView != null) {
            	mGotoView.onDivideFailed();
            }
        }

        @Override
        public void onCancle() {
            // Clears the busy flag and the overlays, then rewrites the top text, which shows a
            // percentage when cancleDivide is set.
            isPreparePageInfoing = false;
            divideTipsContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            mTopReadingProgress.setText(getReadingProgressStr());
        }

        @Override
        public void onDivideStart() {
            // Starts a new division: clears cancleDivide and shows divide_doing at the top until
            // pages arrive.
            isPreparePageInfoing = true;
            cancleDivide = false;
            mTopReadingProgress.setText(getStringRes(R.string.divide_doing));
            if (fileType == 1) {
                divideTipsContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the panel with the key, takes the scene from the activity again and registers the
     * callback on it, so later calls here use that scene; then starts the search and clears the
     * text selection.
     */
    public void startSearch(String key){
    	onSearch(key);
    	
    	scene = readingViewActivity.getScene();
    	scene.setSearchCallback(searchCallback);
    	scene.startSearchInBook(key);
    	scene.clearTextSelector();
    }
}
