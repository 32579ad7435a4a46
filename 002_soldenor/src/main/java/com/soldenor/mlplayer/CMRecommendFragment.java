package com.soldenor.mlplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMRecommend;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TRecommendItem;
import com.soldenor.mlplayer.business.TRootItem;
import com.soldenor.mlplayer.hudong.CMChatList;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.hudong.CMMyGroup;
import com.soldenor.mlplayer.train.CMMyTrainListFragment;
import com.soldenor.mlplayer.train.CMSignListFragment;
import com.soldenor.mlplayer.train.CMTrainApplyDetailFragment;
import com.soldenor.mlplayer.ui.ListViewCustom;
import com.soldenor.mlplayer.ui.ListViewNoScroll;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * This is the recommend home screen: a news banner that advances by itself, shortcut tiles with
 * count badges, and course categories shown as two-column grids inside a pull-to-refresh list.
 */
public class CMRecommendFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, View.OnClickListener, ViewPager.OnPageChangeListener, BaseActivity.OnFragmentResultListener {

	
	public static CMRecommendFragment newInstance(){
		CMRecommendFragment f = new CMRecommendFragment();
		return f;
	}

	private CMRecommend cmRecommend;
	ArrayList<View> recommendList = new ArrayList<View>();
	TRootItem mNewItem = null;
	TRootItem mCourseItem = null;
	LayoutInflater mInflater;
	ListViewCustom mListView;
	LinearLayout mHead = null;
	FrameLayout imageHead = null;

	ViewPagerCustom mFlipper;
	RadioGroup mHeadRadio;
	TextView mHeadTitle;
	MyPagerAdapter adapter;
	private int mHeadIndex = 0;
	CourseCategoryAdapter courseAdapter;
	ProgressBar progressbar = null;
	List<TRootItem> courseItemList;
	private int interactCount = 0;
	private boolean requestData = false;
	private TextView mEmptyContent = null;
	private SharedPreferences preference = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.recommend_layout, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setTitle(getString(R.string.recommend_title));
		if (getActivity() instanceof CMMainUI) {
			setLeftNaviImg(R.drawable.top_button_menu);
			setLeftOnClick(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((CMMainUI)getActivity()).toggleLeftView();
					
				}
			});
		}else{
			setLeftNavNone();
		}
		setRightNaviImg(R.drawable.my_push_center);
		setRightOnClick(rightTopListener);

		mInflater = LayoutInflater.from(getActivity());
		initHeadView();

		progressbar = (ProgressBar) getView().findViewById(R.id.LoadProgress);

		mEmptyContent = (TextView) getView().findViewById(R.id.browser_nullp);
		mEmptyContent.setVisibility(View.GONE);
		
		examLayout = (FrameLayout) mHead.findViewById(R.id.examLayout);
		qaLayout = (FrameLayout)  mHead.findViewById(R.id.qaLayout);
		suLayout = (FrameLayout)  mHead.findViewById(R.id.surveyLayout);
		trainLayout = (FrameLayout) mHead.findViewById(R.id.trainLayout);
		chatLayout = (FrameLayout) mHead.findViewById(R.id.chatLayout);
		weLayout = (FrameLayout) mHead.findViewById(R.id.weLayout);
		signLayout = (FrameLayout) mHead.findViewById(R.id.signLayout);
		contactLayout = (FrameLayout) mHead.findViewById(R.id.contactLayout);
		
		surveynum = (TextView) mHead.findViewById(R.id.surveynum);
		examnum = (TextView) mHead.findViewById(R.id.examnum);
		chatnum = (TextView) mHead.findViewById(R.id.chatnum);
		
		msg = (LinearLayout)mHead.findViewById(R.id.msg);
		trainMsg = (TextView)mHead.findViewById(R.id.trainmsg);
		mListView = (ListViewCustom) getView().findViewById(R.id.list);
		SpannableString spanString = new SpannableString(trainMsg.getText().toString());
		ForegroundColorSpan spanColor = new ForegroundColorSpan(getResources().getColor(R.color.color_text_dark));
		// Only the text from the sixth character to the end is recolored. The string resource must
		// be at least 5 characters long, or setSpan throws.
		spanString.setSpan(spanColor, 5, spanString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		trainMsg.setText(spanString);
		
		msg.setOnClickListener(this);
		examLayout.setOnClickListener(this);
		qaLayout.setOnClickListener(this);
		suLayout.setOnClickListener(this);
		trainLayout.setOnClickListener(this);
		weLayout.setOnClickListener(this);
		chatLayout.setOnClickListener(this);
		contactLayout.setOnClickListener(this);
		signLayout.setOnClickListener(this);
		
		// cmRecommend survives view recreation, so data already loaded is shown at once below
		// instead of waiting for a new request.
		if (cmRecommend == null) {
			cmRecommend = new CMRecommend();
			cmRecommend.SetListener(this);
		}

		if (mChatList == null) {
			mChatList = CMChatList.getInstance();
		}

		setInfoListener(true);
		mChatList.Load();

		if (courseAdapter == null) {
			courseAdapter = new CourseCategoryAdapter(getActivity(), recommendList);
		}

		mListView.addHeaderView(mHead);
		mListView.setAdapter(courseAdapter);

		mListView.setonRefreshListener(new ListViewCustom.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The return value is not used. The outcome always arrives through
				// OnUpdateDataFinish.
				if((cmRecommend.Request())){
				}
			}
		});
		mListView.showHeadViewForRefresh();

		// With no data yet, the header, banner and rows stay hidden until OnUpdateDataFinish
		// reports a result.
		if (cmRecommend.size() <= 0) {
			mHead.setVisibility(View.GONE);
			recommendList.clear();
			imageHead.setVisibility(View.GONE);
			courseAdapter.notifyDataSetChanged();
		} else {
			Show();
		}
	}
	
	@Override
	public void selectFirstOfList() {
		super.selectFirstOfList();
		 if (mListView != null && mListView.getAdapter().getCount() > 0) {  
			mListView.smoothScrollBy(30, 200);
			mListView.smoothScrollToPosition(0);  
		}  
	}
	
	private View.OnClickListener rightTopListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CMGeneral general = new CMGeneral();
			updateInfoCount();
			if (general.IsOffline()) {
				Toast.makeText(getActivity(),getString(R.string.myinfoerror), Toast.LENGTH_SHORT).show();
			} else {
				// The right button stays hidden while loading and is restored in
				// OnUpdateDataFinish.
				progressbar.setVisibility(View.VISIBLE);
				setRightNaviNone();
				mListView.showHeadViewForRefresh();
			}
		}
	};

	// banner 页面滚动效果
	public void initHeadView() {
		mHead = (LinearLayout) mInflater.inflate(R.layout.recommend_head, mListView, false);
		imageHead = (FrameLayout) mHead.findViewById(R.id.head);
		mFlipper = (ViewPagerCustom) imageHead.findViewById(R.id.headfliper);
		FrameLayout.LayoutParams old = (FrameLayout.LayoutParams) mFlipper.getLayoutParams();
		// The banner keeps a 640:260 aspect ratio against the screen width. For example, a 1080 px
		// wide screen gives 1080 * 260 / 640 = 438 px after integer division.
		old.height = CMGlobal.mWidth * 260 / 640;
		mFlipper.setLayoutParams(old);
		
		mHeadTitle = (TextView) imageHead.findViewById(R.id.headtitle);
		mHeadRadio = (RadioGroup) imageHead.findViewById(R.id.headradio);
		
		//修改默认滑动速度
		try {
            // ViewPager has no public setter for its scroller, so the private "mScroller" field is
            // replaced by reflection. If that fails, the exception is only printed, the default
            // scroll speed stays, and mScroller stays null.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            mScroller = new FixedSpeedScroller(mFlipper.getContext(), new AccelerateInterpolator());
            mScroller.setmDuration(500);
            mField.set(mFlipper, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	/**
	 * This Scroller forces one fixed duration on every scroll, whatever duration the caller
	 * passes.
	 */
	public class FixedSpeedScroller extends Scroller {
	    private int mDuration = 800;
	    public FixedSpeedScroller(Context context) {
	        super(context);
	    }
	    public FixedSpeedScroller(Context context, Interpolator interpolator) {
	        super(context, interpolator);
	    }
	    @Override
	    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
	        // The duration the pager asks for is ignored. Every page scroll takes mDuration, which
	        // the auto-advance task switches between 0 and 500 ms.
	        super.startScroll(startX, startY, dx, dy, mDuration);
	    }
	    @Override
	    public void startScroll(int startX, int startY, int dx, int dy) {
	        super.startScroll(startX, startY, dx, dy, mDuration);
	    }
	    public void setmDuration(int time) {
	        mDuration = time;
	    }
	    public int getmDuration() {
	        return mDuration;
	    }
	}

	//课程分类适配器
	public static class ViewHolder {
		LinearLayout courseCategoryLayout;
		RelativeLayout layoutleft;
		RelativeLayout layoutright;
		TextView textViewleft;
		TextView textViewright;
		ImageView imageViewLeft;
		ImageView imageViewRight;
		TextView courseCategory;
	}

	/**
	 * This adapter serves prebuilt category views from a shared list.
	 */
	private class CourseCategoryAdapter extends BaseAdapter {
		private ArrayList<View> mCourseList;
		private Context context;

		public CourseCategoryAdapter(Context context, ArrayList<View> list) {
			mCourseList = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return mCourseList == null ? 0 : mCourseList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCourseList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The rows are the fully built views in recommendList, so convertView is never reused.
			// The adapter shares that list with the fragment, so clearing or refilling
			// recommendList and then notifying updates the list view.
			View convertView1 = (View) getItem(position);
			return convertView1;
		}

	}
	
	/**
	 * This adapter lays out one course category as rows of two courses.
	 */
	private class GridAdapter extends BaseAdapter{
		private TRootItem mCourseItem;

		public void setItem(TRootItem list) {
			this.mCourseItem = list;
		}
		@Override
		public int getCount() {
			// Each row holds two courses, so the row count is the item count divided by two,
			// rounded up. For example, 5 items give 3 rows, and the last row has only a left cell.
			return mCourseItem == null ? 0 : (mCourseItem.GetItemCount() % 2 == 0 ? mCourseItem.GetItemCount() / 2:(mCourseItem.GetItemCount()/2 + 1));
		}
		@Override
		public Object getItem(int position) {
			TRecommendItem recommendItem = new TRecommendItem();
			mCourseItem.GetItem(2*position, recommendItem);	
			// When the item count is odd, item2 stays an empty TRecommendItem. The right cell of
			// that last row is then hidden below.
			TRecommendItem item2 = new TRecommendItem();
			if(2*position+1 < mCourseItem.GetItemCount()){
				mCourseItem.GetItem(2*position+1, item2);
			}

			return new TRecommendItem[]{recommendItem,item2};
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.griditem_recommend_v, null);
				holder = new ViewHolder();
				holder.layoutleft = (RelativeLayout) convertView.findViewById(R.id.layout1);
				holder.layoutright = (RelativeLayout) convertView.findViewById(R.id.layout2);

				holder.textViewleft = (TextView) convertView.findViewById(R.id.listtitle1);
				holder.textViewright = (TextView) convertView.findViewById(R.id.listtitle2);

				holder.imageViewLeft = (ImageView) convertView.findViewById(R.id.listimage1);
				holder.imageViewRight = (ImageView) convertView.findViewById(R.id.listimage2);

				holder.courseCategory = (TextView) convertView.findViewById(R.id.courseCategory);
				holder.courseCategoryLayout = (LinearLayout) convertView.findViewById(R.id.courseCategoryLayout);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only the first row shows the category header. Recycled rows must hide it again, or
			// it would repeat.
			if (position == 0) {
				holder.courseCategoryLayout.setVisibility(View.VISIBLE);
				holder.courseCategory.setText(mCourseItem.GetCategoryName());
			} else {
				holder.courseCategoryLayout.setVisibility(View.GONE);
			}
			TRecommendItem[] items = (TRecommendItem[])getItem(position);
			WebImageCache.getInstance().loadBitmap(holder.imageViewLeft, items[0].GetUrl(), R.drawable.default_new);
			holder.textViewleft.setText(items[0].GetTitle());
			if(2*position+1 < mCourseItem.GetItemCount()){
				holder.layoutright.setVisibility(View.VISIBLE);
				WebImageCache.getInstance().loadBitmap(holder.imageViewRight, items[1].GetUrl(), R.drawable.default_new);
				holder.textViewright.setText(items[1].GetTitle());
			}else{
				// INVISIBLE rather than GONE keeps the right half's space, so the lone left cell
				// keeps the same width as in full rows.
				holder.layoutright.setVisibility(View.INVISIBLE);
			}
			

			holder.layoutleft.setTag(items[0]);
			// The click handlers read the course from the view tag, so a recycled row opens the
			// item it currently shows.
			holder.layoutright.setTag(items[1]);

			//分类按钮，查看分类
			holder.courseCategoryLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CMSearchListFragment f = CMSearchListFragment.newInstance("course", 1, mCourseItem.GetCategoryId(), mCourseItem.GetCategoryName());
					((BaseActivity)getActivity()).PushFragmentToDetails(f);

				}
			});
			holder.layoutleft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CMCourseInfoFragment f = CMCourseInfoFragment.newInstance(-1,((TRecommendItem)v.getTag()).GetId(), 1);
					((BaseActivity)getActivity()).PushFragmentToDetails(f);
				}
			});
			holder.layoutright.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CMCourseInfoFragment f = CMCourseInfoFragment.newInstance(-1,((TRecommendItem)v.getTag()).GetId(), 1);
					((BaseActivity)getActivity()).PushFragmentToDetails(f);
				}
			});
			
			return convertView;
		}
		
	}
	

	// ________________________________________________________________________________________________________________
	// ON PAGE CHANGE LISTENER.
	//
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		mHeadIndex = position;
		// Clicking the radio button keeps the page indicator in step with swipes and auto-advance.
		mHeadRadio.getChildAt(mHeadIndex).performClick();
		TRecommendItem item = new TRecommendItem();
		mNewItem.GetItem(mHeadIndex, item);
		mHeadTitle.setText(item.GetTitle());
	}

	// ___________________________________________________________________________
	// ACTIVITY EVENTS.
	//
	@Override
	public void onResume() {
		super.onResume();
		updateInfoCount();
	}

	// ___________________________________________________________________________
	// LIFE CYCLE EVENTS.
	//
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if(cmRecommend != null) {
			cmRecommend.Cancel();
		}

		if (mFlipper != null) {
			mFlipper.setAdapter(null);
			mFlipper = null;
			adapter = null;
		}

		if (mScheduleService != null) {
			// shutdownNow stops further advances. Clearing the field lets loadViewPagerTask start
			// a fresh executor the next time Show runs.
			mScheduleService.shutdownNow();
			mScheduleService = null;
		}

		// The chat list listener is detached so that unread-count callbacks do not touch views of
		// a destroyed layout.
		setInfoListener(false);

	}

	// ___________________________________________________________________________
	// IM COMMUNICATION PROTOCOL EVENTS.
	//
	@Override
	public void OnUpdateDataProgress(int nPercent) {

	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		// The callback can arrive after the fragment's view is gone (another tab was chosen, which
		// detaches it) or after it left its activity; neither has views to show it in.
		if (getActivity() == null || getView() == null)
			return;

		setRightNaviImg(R.drawable.my_push_center);
		progressbar.setVisibility(View.GONE);
		mEmptyContent.setVisibility(View.GONE);

		if (mListView != null) {
			mListView.onRefreshComplete();
		}

		// Result 0 rebuilds everything from the new data. On any other result, the previous
		// content stays unless there is none, in which case the empty hint is shown.
		if (Result == 0) {
			mHead.setVisibility(View.VISIBLE);
			Show();
		} else {
			if (cmRecommend.size() <= 0) {
				mEmptyContent.setVisibility(View.VISIBLE);
				mHead.setVisibility(View.GONE);
				recommendList.clear();
			}

			if (courseAdapter != null) {
				courseAdapter.notifyDataSetChanged();
			}

			// Result 4 ends the refresh without the network error toast.
			if (Result != 4) {
				Toast.makeText(getActivity(), getString(R.string.networkerr), Toast.LENGTH_SHORT).show();
			}
		}

	}
	void Show(){
		// Only "course" and "news" root items are used. If several "news" items exist, the last
		// one wins. When the data is empty, the previous courseItemList and mNewItem are kept.
		if (cmRecommend.size() > 0) {
			courseItemList = new ArrayList<TRootItem>();
			for (int i = 0; i < cmRecommend.size(); i++) {
				TRootItem item = cmRecommend.get(i);
				if (item.GetType().equals("course")) {
					courseItemList.add(item);
				} else if (item.GetType().equals("news")) {
					mNewItem = item;
				}
			}
		}

		UpdateHeadView();
		loadViewPagerTask();
		updateCircleNum();
		recommendList.clear();
		if (courseItemList != null && courseItemList.size() > 0) {
			for (int i = 0; i < courseItemList.size(); i++) {
				LinearLayout myLayoutItem = (LinearLayout) mInflater.inflate(R.layout.recommend_item, mListView, false);
				// mCourseItem is overwritten on each pass. Each GridAdapter holds its own
				// reference, so the field ends up pointing at the last course category.
				mCourseItem = courseItemList.get(i);
				GridAdapter adapter = new GridAdapter();
				adapter.setItem(mCourseItem);
				adapter.notifyDataSetChanged();

				View view = new View(getActivity());
				// This is a one-pixel divider line below each category's grid.
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
				view.setBackground(getResources().getDrawable(R.drawable.list_divider_line));

				ListView list = new ListViewNoScroll(getActivity(), null);
				list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				list.setDivider(null);
				list.setAdapter(adapter);
				list.removeFooterView(null);

				myLayoutItem.addView(list);
				myLayoutItem.addView(view);
				recommendList.add(myLayoutItem);
			}
		}
		if (courseAdapter != null) {
			courseAdapter.notifyDataSetChanged();
		}
	
	}
	//
	// ___________________________________________________________________________
	// VIEW PAGER STUFFS.
	//
	public void UpdateHeadView() {
		int count = 0;
		if (mNewItem != null) {
			count = mNewItem.GetItemCount();
		}
		if (count > 0) {
			imageHead.setVisibility(View.VISIBLE);
			if (adapter == null) {
				adapter = new MyPagerAdapter();
			}
			// The radio buttons are rebuilt to match the item count. mHeadIndex is kept while it
			// is still in range, so the banner stays on the same page after a refresh.
			if (mHeadIndex >= count) {
				mHeadIndex = 0;
			}
			mHeadRadio.removeAllViews();
			adapter.clearItems();
			for (int i = 0; i < count; i++) {
				TRecommendItem item = new TRecommendItem();
				mNewItem.GetItem(i, item);
				adapter.addItem(item.GetUrl());
				RadioButton radio = (RadioButton) LayoutInflater.from(getActivity()).inflate(R.layout.radio_head, null);
				mHeadRadio.addView(radio, i);
				if (mHeadIndex == i) {
					mHeadTitle.setText(item.GetTitle());
				}
			}
			adapter.notifyDataSetChanged();
			mFlipper.setAdapter(adapter);
			mFlipper.setOnPageChangeListener(this);

			mFlipper.setCurrentItem(mHeadIndex);
			// performClick checks the matching radio button in the group, which marks the current
			// page.
			mHeadRadio.getChildAt(mHeadIndex).performClick();		
		} else if (imageHead != null) {
			imageHead.setVisibility(View.GONE);
		}
	}

	/**
	 * This adapter holds one image URL per banner page. Pages are inflated on demand and removed
	 * when the pager drops them.
	 */
	class MyPagerAdapter extends PagerAdapter {

		private ArrayList<String> mList = new ArrayList<String>();

		public void addItem(String v) {
			mList.add(v);
		}

		public void clearItems() {
			mList.clear();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String v = mList.get(position);
			ImageView imgView = (ImageView) View.inflate(getActivity(), R.layout.list_header_image, null);
			WebImageCache.getInstance().loadBitmap(imgView, v,R.drawable.default_recomm_head);
			((ViewPager) container).addView(imgView);
			imgView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TRecommendItem item = new TRecommendItem();
					// mHeadIndex is read at click time instead of the instantiated position, so
					// the page currently shown is opened.
					mNewItem.GetItem(mHeadIndex, item);
					CMNewWareFragment f = CMNewWareFragment.newInstance(item.GetId());
					((BaseActivity)getActivity()).PushFragmentToDetails(f);
				}
			});
			
			return imgView;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	private ScheduledExecutorService mScheduleService;
	FixedSpeedScroller mScroller;

	/**
	 * This task advances the banner one page at a time, and only when there are at least two news
	 * items.
	 */
	private Runnable mViewPagerTask = new Runnable() {

		@Override
		public void run() {
			if (mNewItem != null && mNewItem.GetItemCount() > 1) {
				int mCount = mNewItem.GetItemCount();
				// The index wraps to the first page after the last one. For example, with 4 items
				// the order is 1, 2, 3, 0, 1, and so on.
				mHeadIndex = (mHeadIndex + 1) % mCount;
				// On the wrap back to page 0 the duration is 0, so the pager jumps straight back
				// instead of animating backwards across every page.
				if(mHeadIndex == 0){
					mScroller.setmDuration(0);
				}else{
					mScroller.setmDuration(500);
				}
				// This task runs on the main thread, and the page change is posted to the
				// handler.
				mHandler.obtainMessage().sendToTarget();
			}
		}
	};
	
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// mFlipper is null once the view is destroyed. A message queued before shutdownNow can
			// still arrive, so it must be skipped.
			if (mFlipper != null) {
				mFlipper.setCurrentItem(mHeadIndex);
			}
		}
	};

	private void loadViewPagerTask() {
		if (mScheduleService == null) {
			mScheduleService = Executors.newSingleThreadScheduledExecutor();

			// The first advance comes 3 seconds after scheduling, then 3 seconds after each run
			// finishes. Only one executor is ever created per view, because the null check guards
			// it.
			mScheduleService.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					mHandler.post(mViewPagerTask);
				}
			}, 3, 3, TimeUnit.SECONDS);
		}
	}

	/**
	 * A null or empty package name returns false without querying the package manager.
	 */
	public boolean checkApkExist(String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// Only packages that are currently installed are matched.
			getActivity().getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	FrameLayout examLayout;
	FrameLayout qaLayout;
	FrameLayout suLayout;
	FrameLayout trainLayout;
	FrameLayout signLayout;
	FrameLayout weLayout;
	FrameLayout chatLayout;
	FrameLayout contactLayout;
	CMChatList mChatList;
	TextView surveynum;
	LinearLayout msg;
	TextView trainMsg;
	TextView examnum;
	TextView chatnum;
	private String trainId;
	private String trainFlag;
	private String trainName;
	
	@Override
	public void onClick(View v) {
		// Every fragment chosen here is opened with request code 1, which onFragmentResult
		// matches.
		BaseFragment f = null;
		switch (v.getId()) {
		
		case R.id.msg:
		{
			Bundle args = new Bundle();
			
			args.putString("trainId", trainId);
			args.putString("title", trainName);
			args.putString("flag", trainFlag);
			args.putInt("position", -1);
			f = CMTrainApplyDetailFragment.newInstance();
			f.setArguments(args);
		}
			break;
		case R.id.surveyLayout:
			 f = CMSurveyListFragment.newInstance(null);
			break;
		case R.id.examLayout:
			Bundle bundle = new Bundle();
			f = CMExamCenterFragment.newInstance(-10, bundle);
			break;
		case R.id.qaLayout:
			f = CMQANewFragment.newInstance("reqa");
			break;
		case R.id.trainLayout:
			f = CMMyTrainListFragment.newInstance();
			break;
		case R.id.chatLayout:
			f = CMInteractiveFragment.newInstance(1,0,null);
			break;
		case R.id.contactLayout:
			f = CMContactsFragment.newInstance();
			break;
		case R.id.weLayout:
			String strpackgagename = "we.courseware.zydx";
			String strclassname = strpackgagename + ".login.LoginMainActivity";
			// If the external app is found, its login activity is launched directly and no dialog
			// fragment is opened. Otherwise the in-app tools fragment is shown.
			if (checkApkExist(strpackgagename)) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName(strpackgagename, strclassname);
				intent.setComponent(cn);
				startActivity(intent);
				return;
			}
			f = CMWeToolsFragment.newInstance();
			break;
		case R.id.signLayout:
			f = CMSignListFragment.newInstance(new Bundle());
			break;
		default:
			break;
		}
		((BaseActivity)getActivity()).startDialogFragmentForResult(f, 1, this);
	}

	public BaseFragment getBaseFragment(int index) {
		TRootItem tRootItem = cmRecommend.get(cmRecommend.GetExamItemIndex());
		TRecommendItem tRecommendItem = new TRecommendItem();
		tRootItem.GetItem(index, tRecommendItem);
		return CMSurveyMedelFragment.newInstance(3, tRecommendItem.GetId(), "", "", "", "", 0, 0, 0, 0, 0, 0, false, "", 0, true);
	}

	public void updateCircleNum(){
		//考试问卷小红点
		if(cmRecommend != null){
			//考试
			if(cmRecommend.GetExamItemCount()>0){
				examnum.setVisibility(View.VISIBLE);
				examnum.setText(String.valueOf(cmRecommend.GetExamItemCount()));
			}else{
				// INVISIBLE keeps the badge's space, so the layout does not shift when the count
				// drops to zero.
				examnum.setVisibility(View.INVISIBLE);
			}
			//问卷
			if(cmRecommend.GetSurveyItemCount()>0){
				surveynum.setVisibility(View.VISIBLE);
				surveynum.setText(String.valueOf(cmRecommend.GetSurveyItemCount()));
			}else{
				surveynum.setVisibility(View.INVISIBLE);
			}
			
			//培训
			int trainIndex = cmRecommend.GetTrainItemIndex();
			// -1 means there is no train entry. Only the first item of the train entry is used,
			// and the notice shows only when that item has a non-empty id.
			if(trainIndex != -1){
				TRootItem item = cmRecommend.get(trainIndex);
				if(item != null){
					TRecommendItem recoItem = new TRecommendItem(); 
					item.GetItem(0, recoItem);
					trainId = recoItem.GetId();
					trainName = recoItem.GetTitle();
					trainFlag = recoItem.GetFlag();
					if(!TextUtils.isEmpty(trainId)){
						msg.setVisibility(View.VISIBLE);
					}else{
						msg.setVisibility(View.GONE);
					}
					
				}
			}else{
				msg.setVisibility(View.GONE);
			}
		}
	}

	public void updateInfoCount() {
				
		interactCount = mChatList.getUnreadCount();
		//互动
		if(interactCount != 0){
			chatnum.setVisibility(View.VISIBLE);
			// Counts from 99 upward show "99+". For example, 98 shows "98" and 99 shows "99+".
			if(interactCount < 99){
				chatnum.setText(String.valueOf(interactCount));
			}else{
				chatnum.setText("99+");
			}
		}else{
			chatnum.setVisibility(View.GONE);
		}
		// CMChatList has one listener: the main screen's badge follows through whoever holds it.
		if (getActivity() instanceof CMMainUI) {
			((CMMainUI) getActivity()).updateInfoCount();
		}
	}

	public void setInfoListener(boolean infoFlag) {
		if (infoFlag) {
			mChatList.SetListener(infoListener);
		} else {
			mChatList.SetListener(null);
		}
	}

	public CMChatList.IMChatListListener infoListener = new CMChatList.IMChatListListener() {

		@Override
		public void onMessageChanged(int Result) {
			updateInfoCount();
		}

		@Override
		public void onLoaded(int Result) {
			// After a successful load, the group list is requested only when the group cache is
			// still empty.
			if(Result == 0 && CMMyGroup.getInstance().size()== 0){
				CMMyGroup.getInstance().requestGroupList();
			}
			updateInfoCount();
		}
	};


	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// After a screen opened from the grid closes, the chat listener is registered again, the
		// unread count is refreshed, and a data refresh is started.
		if(requestCode == 1){
			setInfoListener(true);
			updateInfoCount();
			mListView.showHeadViewForRefresh();
		}
		
	}

}
