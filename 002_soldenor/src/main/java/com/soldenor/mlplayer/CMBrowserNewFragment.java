/*
 * Shows a top-level category as a tab strip over a pager of list pages, one page per child
 * category whose GetIsSubscribe() flag is false. An edit mode shows a grid of all children, where
 * tapping a cell toggles that flag. The arguments give an index into CMCategory's top items, or -2
 * for a single untitled course page with no tabs, grid or edit button. Each page is a
 * CMBrowserInnerFragment that asks a CMBrowser for data and renders it through BrowserAdapter,
 * which also drives an optional image banner above the list. The CategoryAndFragment lists share
 * entries, so a page fragment cached on an entry survives edits, and the pager list is rebuilt
 * only when edit mode is left.
 */
package com.soldenor.mlplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.ui.ListViewCustom;
import com.soldenor.mlplayer.ui.PagerSlidingTabStrip;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

import java.util.ArrayList;
import java.util.List;

public class CMBrowserNewFragment extends BaseFragment {

	/**
	 * Set by each inner page from setUserVisibleHint when it becomes visible, so it points at the
	 * page the user last saw; it stays null until a page reports itself.
	 */
	public  BaseFragment currentInnerFragment = null;
	
	private MyAdapter mAdapter = null;
	
	/**
	 * Top category picked by index in onCreate; null when index is -2 or when no top item exists,
	 * and in the second case onActivityCreated builds nothing.
	 */
	private CMCategoryItem mItem = null;
	/**
	 * Page the pager opens on in onActivityCreated; 0 unless changed before the view is built.
	 */
	private int mCurCheckPosition = 0;
	/**
	 * Read from the arguments together with index; for -2 this becomes the page title, and
	 * onResume starts the shake listener only when it contains "course".
	 */
	private String string = "";
	
	public ViewPagerCustom  mViewPager = null;
	private PagerSlidingTabStrip rbgTab=null;
	private int oldposition=0;
    private int index = 0;
    
    /**
     * Holds entries whose GetIsSubscribe() returns false; the pager and tab strip read this exact
     * list object, so it is cleared and refilled in place and never replaced.
     */
    private List<CategoryAndFragment> subScribeList=null;//订阅栏目集合   
    /**
     * Every front child of mItem in order; the position of an entry here is also the item id
     * MyAdapter reports for its page.
     */
    private List<CategoryAndFragment> allScribeList=null;//所有栏目集合
    /**
     * Starts with the same entries as subScribeList and follows the flag changes made in the grid
     * during edit mode; its size is what stops the last page from being hidden.
     */
    private List<CategoryAndFragment> copysubScribeList = null;//用来存放订阅栏目的集合
    
    private ImageView butmore;//编辑按钮
    private TextView tv_allchannel;//显示所有栏目
    private GridViewAdapter gridAdapter = null;
    private GridView gridview =null;
    
    private View shadowcolumn = null;//阴影
    FrameLayout contentTitle=null;
    private LinearLayout shadowlayout=null;
    
    
    /**
     * Pairs a child category with its page fragment; the fragment starts null and is filled in
     * lazily by MyAdapter.getItem, and because the same object sits in several lists the cached
     * fragment is shared by them.
     */
    class CategoryAndFragment
    {
    	CMCategoryItem categoty;
    	Fragment fragment;
    	public CategoryAndFragment(CMCategoryItem categoty,Fragment f)
    	{
    		this.categoty = categoty;
    		this.fragment = f;
    	}
    }
    
    /**
     * The arguments are read back in onCreate; pass -2 as iIndex for the single course page, with
     * string as its title.
     */
    public static CMBrowserNewFragment newInstance(int iIndex,String string)
    {
    	CMBrowserNewFragment f = new CMBrowserNewFragment();
    	Bundle bd = new Bundle();
        bd.putInt("index",iIndex);
        bd.putString("string", string);
        f.setArguments(bd);
        return f;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CMCategory pCat = CMCategory.GetInstance();
		Bundle bd = getArguments();
		if(bd != null)
		{
			string = bd.getString("string");
			index = bd.getInt("index");
		}
		// -2 has no top item to look up; any other index goes through GetTopItem, and a null
		// result leaves mItem null so the view stays empty.
		if(index == -2)
		{

		}
		else
		{
			mItem = pCat.GetTopItem(index);
			if(mItem == null)
			{
				
			}
		}
	}
    
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.browser_new,container, false);
		return v;  
	}  
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Nothing is built unless there is something to show; with a missing top item the inflated
		// layout is left untouched.
		if(index == -2 || mItem != null)
		{
			if(index == -2)
				setTitle(string);
			else
				setTitle(mItem.GetTitle());
			//初始化数据
			allScribeList = new ArrayList<CategoryAndFragment>();
			subScribeList = new ArrayList<CategoryAndFragment>();
			copysubScribeList = new ArrayList<CategoryAndFragment>();
			
			if(mItem !=null){
			// Only FrontChildItemCount children are taken; each entry goes into the all-list and,
			// when its flag is false, into both page lists as the same object.
			for(int i=0;i<mItem.FrontChildItemCount();i++)
			{   
				CMCategoryItem item = mItem.GetChildItem(i);
				CategoryAndFragment itemandfrag = new CategoryAndFragment(item,null);
				allScribeList.add(itemandfrag);
				if(!item.GetIsSubscribe())
				{
					subScribeList.add(itemandfrag);
					copysubScribeList.add(itemandfrag);
				}
			}
			}
			
			// Reused if it survives, but onDestroyView clears it; the child fragment manager keeps
			// the page fragments scoped to this fragment.
			if(mAdapter == null)           
			  mAdapter = new MyAdapter(getChildFragmentManager());
			
			// Views are looked up here because the layout only exists after onCreateView has run.
			contentTitle = (FrameLayout) getView().findViewById(R.id.contentTitle);
			gridview = (GridView) getView().findViewById(R.id.gridview);//底部展开的GridView
			shadowlayout = (LinearLayout) getView().findViewById(R.id.shadowlayout);//底部展开栏目的阴影布局
			gridAdapter = new GridViewAdapter(getActivity());
			gridAdapter.notifyDataSetChanged();
			gridview.setAdapter(gridAdapter);
			gridview.setOnItemClickListener(gridadapterClick);//Grid点击
			tv_allchannel = (TextView) getView().findViewById(R.id.tv_allchannel);
			butmore = (ImageView) getView().findViewById(R.id.butmore);
			butmore.setOnClickListener(buttonMoreClick);
			
			mViewPager = (ViewPagerCustom)getView().findViewById(R.id.contentViewPagerCourse);
			if(mAdapter != null)
				mAdapter.notifyDataSetChanged();
			mViewPager.setAdapter(mAdapter);
			mViewPager.setCurrentItem(mCurCheckPosition);
			rbgTab=(PagerSlidingTabStrip) getView().findViewById(R.id.radiogroup);
			// The tab strip is bound only when there is at least one page, so a category whose
			// children all have the flag set leaves the strip unbound.
			if(mAdapter.getCount() != 0)	
				 rbgTab.setViewPager(mViewPager);
			rbgTab.setIndicatorColor(getResources().getColor(R.color.title_bg));
			
			// The -2 course page hides all category chrome; otherwise the grid's height is
			// captured once after its first layout, and the listener removes itself so it does not
			// run on every layout pass.
			if(index == -2)
			{
				rbgTab.setVisibility(View.GONE);
				contentTitle.setVisibility(View.GONE);
				gridview.setVisibility(View.GONE);
				butmore.setVisibility(View.GONE);
			}
			else{
				butmore.setVisibility(View.VISIBLE);
				gridview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		
		            @Override
		            public void onGlobalLayout() {
		                // gets called after layout has been done, so the height can be read
		            	gridviewHeight=gridview.getHeight();
		                gridview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		            }
		
		        });
			}
			
			// Inside the main activity the left button opens the side menu and the right one
			// searches; any other host gets a back button.
			if(getActivity()instanceof CMMainUI)
			{
				setLeftNaviImg(R.drawable.top_button_menu);
				setLeftOnClick(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						((CMMainUI)getActivity()).toggleLeftView();
					}
				});
				setRightNaviImg(R.drawable.top_button_search);
				setRightOnClick(mSearchListener);
			}
			else
				setLeftBack();
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Shake detection is stopped on every pause and restarted in onResume only for course
		// pages.
		if ( CMMainUI.mShakeListerner != null ) CMMainUI.mShakeListerner.stop();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		oldposition=0;
		CMGeneral general=new CMGeneral();
		// Starts shake detection only when the string contains "course", the app is not offline, a
		// listener exists and the shake setting is on.
		if(string.contains("course")){
			if(!general.IsOffline())
			 if ( CMMainUI.mShakeListerner != null   && CMSettings.GetInstance().GetShake())
				 CMMainUI.mShakeListerner.start();
		}
	}
	
	private RadioGroup.OnCheckedChangeListener mTabBarCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			mCurCheckPosition = checkedId;
			mViewPager.setCurrentItem(mCurCheckPosition);
			PageFragment item = (PageFragment)mAdapter.getItem(mCurCheckPosition);
			View radioButton = group.findViewById(checkedId);
			ViewParent vp = group.getParent();
			if (vp != null && vp instanceof HorizontalScrollView) {
				Rect rect = new Rect();
				radioButton.getDrawingRect(rect);
				vp.requestChildRectangleOnScreen(radioButton, rect, false);
			}	  
		}
	};
	
	
	@Override
	public void onDestroyView() {
		// Detaching the adapters and dropping mAdapter makes onActivityCreated build a fresh pager
		// adapter and fresh lists for the next view; the grid adapter is likewise rebuilt there.
		if(mViewPager != null)
		{
			mViewPager.setAdapter(null);
			mViewPager = null;
			mAdapter = null;
		}
		if(gridview!=null){
			gridview.setAdapter(null);
			gridAdapter=null;
		}
		super.onDestroyView();
	}
	
	private View.OnClickListener mSearchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// While editing, the search button closes edit mode instead, by replaying a tap on the
			// edit button.
			if(butmoreflag){
				butmore.performClick();
			}else{
			// Course categories open CMSearchNewFragment with their type; everything else,
			// including the -2 page where mItem is null, opens CMSearchFragment with 2.
			if(mItem != null && mItem.GetType().equals("course"))
			{
				CMSearchNewFragment fg = CMSearchNewFragment.newInstance(mItem.GetType());
				((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fg);
			}
			else
			{
				CMSearchFragment fg = CMSearchFragment.newInstance(2);
				((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fg);
			}
			}
		}
	};
	
	/**编辑按钮的点击事件监听*/
	boolean     butmoreflag;
	/**
	 * Height of the grid after its last layout, refreshed each time the edit button is tapped.
	 */
	private int gridviewHeight;
	/**
	 * Toggles edit mode; butmoreflag true means the grid of all categories is shown and the tabs
	 * are hidden.
	 */
	View.OnClickListener buttonMoreClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			
			// Re-measures the grid after the visibility changes below take effect, since its
			// height is valid only once layout has run.
			gridview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
	            @Override
	            public void onGlobalLayout() {
	                // gets called after layout has been done, so the height can be read
	            	gridviewHeight=gridview.getHeight();
	                gridview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	            }
	
	        });
			Animation anim;
				if (butmoreflag) {
					//退出编辑模式
					butmoreflag = false;
					// Clears the list in place because MyAdapter holds this same object; it is
					// then refilled from allScribeList in category order, with the flags as the
					// grid left them.
					subScribeList.removeAll(subScribeList);
					
					// The edit button rotates from 180 to 360 degrees on leaving and from 0 to 180
					// on entering; setFillAfter keeps the end angle, so the arrow stays turned
					// while editing.
					anim = new RotateAnimation(180,360, Animation.RELATIVE_TO_SELF,
							0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					rbgTab.setVisibility(View.VISIBLE);
					tv_allchannel.setVisibility(View.GONE);
					gridview.setVisibility(View.GONE);
					shadowlayout.setVisibility(View.GONE);
					if(shadowcolumn!=null){
						shadowcolumn.setVisibility(View.GONE);
					}
					for(int i=0;i<allScribeList.size();i++){
						if(!allScribeList.get(i).categoty.GetIsSubscribe()){
							subScribeList.add(allScribeList.get(i));
						}
					}
					// getItemPosition returns POSITION_NONE, so this makes the pager ask for every
					// page again; entries kept from before still carry their cached fragments.
					mAdapter.notifyDataSetChanged();
					int currentposition=0;
					// A current page past the new end falls back to 0. For example, with 3 pages
					// open on page 2 and one hidden, size 2 is less than 3, so the first page is
					// used; otherwise the current index stays.
					if(subScribeList.size()<mViewPager.getCurrentItem()+1){
						currentposition=0;
					}else{
						currentposition=mViewPager.getCurrentItem();
					}
					// The new current page is told it is selected, which shows its list's refresh
					// header, and the tab strip is rebound so its tabs match the new page list.
					CMBrowserInnerFragment  fg = (CMBrowserInnerFragment) mAdapter.getItem(currentposition);
					fg.onSelected();
					mViewPager.setCurrentItem(currentposition);
					rbgTab.setViewPager(mViewPager);
					
				} else {
					//编辑模式
					butmoreflag = true;
					anim = new RotateAnimation(0,180, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					rbgTab.setVisibility(View.GONE);//栏目标签隐藏
					tv_allchannel.setVisibility(View.VISIBLE);//展开gridview标题
					gridview.setVisibility(View.VISIBLE);
					shadowlayout.setVisibility(View.VISIBLE);
					shadowlayout.setClickable(true);
					
					// In the main activity a shadow view is sized to cover the menu radio group
					// plus its line, e.g. a 96 pixel menu and a 2 pixel line give 98. The menu is
					// made non-clickable, and shadowcolumn is remembered so leaving edit mode can
					// hide it.
					if(getActivity()instanceof CMMainUI){
					shadowcolumn = getActivity().findViewById(R.id.columnshadow);
					RadioGroup radiogroup = (RadioGroup)getActivity().findViewById(R.id.menu);
					radiogroup.setClickable(false);
					shadowcolumn.setClickable(true);
					int topheight=radiogroup.getHeight();//菜单栏的高度
					View lline=getActivity().findViewById(R.id.line);
					int lineheight=lline.getHeight();
					ViewGroup.LayoutParams layoutParams=shadowcolumn.getLayoutParams();
					layoutParams.height=topheight+lineheight;
					shadowcolumn.setLayoutParams(layoutParams);
					shadowcolumn.setVisibility(View.VISIBLE);
					}
				}
				anim.setDuration(200);
				anim.setFillAfter(true);
				butmore.startAnimation(anim);
		}
	};
	
	/**
	 * Grid adapter over every child category; for -2 it reports one empty item, although the grid
	 * is hidden in that case.
	 */
	private class GridViewAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater = null; 
		public GridViewAdapter(Context c)
		{
			mInflater = LayoutInflater.from(c);
		}
        class ViewHolder {
        	TextView textview;
        	}
        
        //得到item的总个数
        @Override
	public int getCount() {
		return index == -2 ? 1 : allScribeList.size();
	}

	//得到item
     @Override
	public Object getItem(int position) {
		return index == -2 ? "" : (allScribeList.get(position).categoty);
	}

	//得到item的id
     @Override
	public long getItemId(int position) {
		return position;
	}
		//这里的position参数是gridView中每一项的位置，从0开始的
		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridViewAdapter.ViewHolder holder = null;  
          if (convertView == null) {
	           convertView = mInflater.inflate(R.layout.search_new_item, null);  //实例化item界面文件
	           holder = new ViewHolder();  
	           holder.textview = (TextView) convertView.findViewById(R.id.gridtext);
	           convertView.setTag(holder);
          }else{  
	        	  holder = (ViewHolder) convertView.getTag(); 
	        	  }
          // Titles are upper-cased; red marks a category currently kept as a page (flag false) and
          // dark marks one that is hidden.
          if(index!=-2)
          {
        	  CMCategoryItem item  = (CMCategoryItem) getItem(position);
        	  holder.textview.setText(item.GetTitle().toString().toUpperCase());
        	  if(!item.GetIsSubscribe()){
        		  holder.textview.setTextColor(getResources().getColor(R.color.color_text_red));
        		  }else{
        			  holder.textview.setTextColor(getResources().getColor(R.color.color_text_dark));
        		  }
          }  
    	  return convertView; 
		}
	}
	/**
	 * Flips the tapped category's flag and recolours the cell at once, but the pages only change
	 * when edit mode is left. A hidden category becomes shown; a shown one is hidden only if more
	 * than one would remain, so with a single shown category the tap just shows a toast.
	 */
	AdapterView.OnItemClickListener gridadapterClick = new AdapterView.OnItemClickListener(){
		@Override
		@SuppressLint("ResourceAsColor")
		public void onItemClick(AdapterView<?> parent,final View view, final int position, long id) {
			TextView tv =(TextView)view.findViewById(R.id.gridtext);
			CMCategoryItem item = allScribeList.get(position).categoty;
			boolean temp=item.GetIsSubscribe();
			int subSize = copysubScribeList.size();
			if(temp){
				copysubScribeList.add(allScribeList.get(position));
				item.SetSubscribe(false);
				tv.setTextColor(getResources().getColor(R.color.color_text_red));
			}else{
				if(subSize > 1){
					item.SetSubscribe(true);
					copysubScribeList.remove(allScribeList.get(position));
					tv.setTextColor(getResources().getColor(R.color.color_text_dark));
				}else{
					Toast.makeText(getActivity(), R.string.atleastone, Toast.LENGTH_SHORT).show();
				}
			}
		}
		
	};
	
	
	
	  
	  /**
	   * Pages are the subScribeList entries, or one course page for -2; each page fragment is
	   * created once per entry and cached on it.
	   */
	  private class MyAdapter extends FragmentPagerAdapter
	  {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}
		
		/**
		 * The -2 page requests course data with an empty ID; other pages use the parent category's
		 * type and the child's ID.
		 */
		private Fragment newItem(int position)
		{
			Fragment fg = null;
			if(index == -2)
			{
				fg = CMBrowserInnerFragment.newInstance(CMBrowserNewFragment.this, "course", "");
			}
			else
			{
				CMCategoryItem pChild = subScribeList.get(position).categoty;
				String sID = pChild.GetID();
				fg = CMBrowserInnerFragment.newInstance(CMBrowserNewFragment.this, mItem.GetType() ,sID);
			}
			return fg;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			String s = null;
			if(index == -2)
			{
				 s = "";
			}
			else
			{
				CMCategoryItem pChild = subScribeList.get(position).categoty;
				s = pChild.GetTitle();
			}
			return s;
		}
		
		/**
		 * Makes the pager drop and re-fetch every page on notifyDataSetChanged, which is needed
		 * because showing or hiding categories changes which entry sits at each position.
		 */
		@Override
		public int getItemPosition(Object object) 
		{
	         return POSITION_NONE;
	    }
		@Override
		public long getItemId(int position)
		{
			// Tags follow the category rather than the page position, so a kept page is found again.
			return index == -2 ? position : allScribeList.indexOf(subScribeList.get(position));
		}
		/**
		 * For -2 a new fragment is made on each call; FragmentPagerAdapter only calls getItem when
		 * no fragment with that page's tag exists yet.
		 */
		@Override
		public Fragment getItem(int position) 
		{
			Fragment f = null;
			if(index == -2)
			{
				f = newItem(position);
			}
			else
			{
				f = subScribeList.get(position).fragment;
				if(f==null)
				{
					f = newItem(position);
					subScribeList.get(position).fragment = f;
				}
			}
			return f;
		}
		
		@Override
		public int getCount() 
		{
			return index == -2 ? 1 : subScribeList.size();
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	  }

	/**
	 * List adapter for one inner page. On top of ItemAdapter, it asks the CMBrowser for further
	 * pages and keeps a banner of head items in step: an image pager, one radio dot per image and
	 * a title.
	 */
	public static class BrowserAdapter extends ItemAdapter implements ViewPager.OnPageChangeListener
	    {
	     private int mCurPos = -1;
	     View mHead = null;
	     ViewPagerCustom mFlipper = null;
	     TextView mHeadTitle = null;
	     RadioGroup mHeadRadio = null;
	     String mStype = new String();
	     int mHeadIndex = 0;
	     Animation[] mAnims = new Animation[4];
	     public void SetCurPos(int npos)
	     {
	    	 mCurPos = npos;
	     }
	     
		 public int GetCurPos()
	     {
	    	 return mCurPos;
	     }
		 private int count = 0;
		public BrowserAdapter(Context c,String str) {
			super(c,str);		
			mStype = str;
			mAnims[0] = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_right);
			mAnims[1] = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_left);
			mAnims[2] = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left);
			mAnims[3] = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_right);
		}
		
		/**
		 * True while a CMBrowser is attached and reports it has not reached the end.
		 */
		@Override
		public boolean hasMoredata() 
		{
			CMBrowser mBrowser = (CMBrowser)mContenthandler;
			return (mBrowser != null && !mBrowser.IsEnd());
		}
	    @Override
		public void  RequestMore()
        {	
			// mbLoading is set only when the browser accepted the request, and the notify makes
			// the list redraw with that state.
			if(hasMoredata())
			{
				CMBrowser mBrowser = (CMBrowser)mContenthandler;
				if(mBrowser.RequestMore())
				{
					mbLoading = true;
					this.notifyDataSetChanged();
				}
			}
        }
		
        /**
         * Pass the inflated list header to bind the banner views, or null to drop them. The
         * flipper height is set to 260/640 of the screen width, e.g. 720 wide gives 292 after
         * integer division.
         */
        public void SetHeadView(View head)
		{
			if(head != null)
			{
				mHead = head.findViewById(R.id.head);
				if(mHead != null)
				{
					mFlipper = (ViewPagerCustom)mHead.findViewById(R.id.headfliper);
					FrameLayout.LayoutParams old = (FrameLayout.LayoutParams)mFlipper.getLayoutParams();
					old.height = CMGlobal.mWidth*260/640;				
					mFlipper.setLayoutParams(old);
					mHeadTitle = (TextView)mHead.findViewById(R.id.headtitle);
					mHeadRadio = (RadioGroup)mHead.findViewById(R.id.headradio);					
				}
				else
				{
					mFlipper = null;
					mHeadTitle = null;
					mHeadRadio = null;
				}
			}
			else
			{
				mHead = null;
				mFlipper = null;
				mHeadTitle = null;
				mHeadRadio = null;
			}
		}
        
        /**
         * Rebuilds the banner from the browser's head items; the banner is hidden when there is no
         * browser, no head items or no bound head. mHeadIndex is kept across rebuilds unless it
         * runs past the new count, e.g. index 4 with 3 items resets to 0.
         */
        public void UpdateHeadView()
        {
        	if(mContenthandler == null)
			{
				if(mHead != null)
					mHead.setVisibility(View.GONE);
			}
			else
			{
				int count = mContenthandler.head_size();
				if(count>0 && mHead != null)
				{
					mHead.setVisibility(View.VISIBLE);
					MyAdapter adapter = new MyAdapter();
					mHeadRadio.removeAllViews();
					if(mHeadIndex >= count)
						mHeadIndex = 0;
					for(int i=0;i<count;i++)
					{
						TBrowserItem item = mContenthandler.head_get(i);
						adapter.addItem(item.GetImage());
						// One radio dot per image in the same order, so a dot index equals the
						// page index used by onPageSelected.
						RadioButton radio = (RadioButton)mInflater.inflate(R.layout.radio_head,null);
						mHeadRadio.addView(radio,i);
						if(mHeadIndex == i)
						  mHeadTitle.setText(item.GetTitle());
					}
					adapter.notifyDataSetChanged();
			        mFlipper.setAdapter(adapter);
			        mFlipper.setOnPageChangeListener(this);
			        mFlipper.setCurrentItem(mHeadIndex);
			        // Clicking the dot checks it, since the group holds radio buttons.
			        mHeadRadio.getChildAt(mHeadIndex).performClick();
				}
				else if(mHead != null)
					mHead.setVisibility(View.GONE);
			}
        }

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {		
		}

		@Override
		public void onPageScrollStateChanged(int state) {		
		}

		/**
		 * Keeps the dot and the title on the page the user swiped to; mHeadIndex also decides
		 * which item a banner tap opens.
		 */
		@Override
		public void onPageSelected(int position) {
			mHeadIndex = position;
			mHeadRadio.getChildAt(mHeadIndex).performClick();
			TBrowserItem item = mContenthandler.head_get(mHeadIndex);
			mHeadTitle.setText(item.GetTitle());			
		}
		
		@Override
		public void OnFinish(int Result,int nID)
		{
			super.OnFinish(Result, nID);
			// Only a successful finish (0) on a non-course page refreshes the banner; course pages
			// have no banner.
			if(Result == 0 && !mStype.equals("course"))
			{
				UpdateHeadView();
			}
		}
		
		/**
		 * A course item whose model is 0 opens the course info screen, after the browser and the
		 * item are stored in the global browser UI data; every other item goes to NavgateItem.
		 */
		@Override
		public void SelectItem(TBrowserItem item)
		{
			CMGlobal.getInstance().mBrowserUIData.browser = mContenthandler;
			if (item.GetFlag().equals("course") && (item.GetModel()==0)) {
				CMGlobal.getInstance().mBrowserUIData.browser = mContenthandler;
				CMGlobal.getInstance().mBrowserUIData.item = item;
				CMCourseInfoFragment f = CMCourseInfoFragment.newInstance(-1, item.GetID(),item.GetModel());
				((BaseActivity) mInflater.getContext()).PushFragmentToDetails(f);
			} else {
				CMGlobal.getInstance().NavgateItem(mInflater.getContext(), item, -1);
			}
		}
		
		/**
		 * Pager adapter over banner image URLs; each page is its own ImageView, which serves as
		 * both the view and the key.
		 */
		class MyAdapter extends PagerAdapter
		{
		    private ArrayList<String> mList = new ArrayList<String>();
		    public void  addItem(String v)
		    {
		       mList.add(v);
		    }
		    
		    @Override
			public void destroyItem(ViewGroup container, int position,Object object) {	
				((ViewPager) container).removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {	
				String v = mList.get(position);
				ImageView imgView= (ImageView)mInflater.inflate(R.layout.list_header_image, null);
				// Images load through the shared WebImageCache.
				WebImageCache.getInstance().loadBitmap(imgView,v,0);
				((ViewPager) container).addView(imgView);
				imgView.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// Uses mHeadIndex, the page last reported by onPageSelected, not the
						// position of this view.
						TBrowserItem item = mContenthandler.head_get(mHeadIndex);
						// as in SelectItem: only a course (model 0) opens course info
						if (item.GetFlag().equals("course") && item.GetModel() == 0) {
							CMGlobal.getInstance().mBrowserUIData.browser = mContenthandler;
							CMGlobal.getInstance().mBrowserUIData.item = item;
							CMCourseInfoFragment f = CMCourseInfoFragment.newInstance(-1, item.GetID(),item.GetModel());
							((BaseActivity) mInflater.getContext()).PushFragmentToDetails(f);
						} else {
							CMGlobal.getInstance().NavgateItem(mInflater.getContext(), item, -1);
						}
					}					
				});
				return imgView;
			}

			@Override
			public int getCount() {
				return mList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) 
			{
				return view ==object;
			}
		}
	}

	/**
	 * One pager page: a pull-to-refresh list filled by a CMBrowser, which reports back through
	 * OnUpdateDataFinish. Loading starts from onRefresh, and BrowserAdapter shows the results,
	 * with a banner header except on course pages.
	 */
	public static class CMBrowserInnerFragment extends PageFragment implements ListViewCustom.OnRefreshListener,IMCommon.IMUpdateDataListener {
		/**
		 * Static, so a refresh or finished load on one page clears it for every page.
		 */
		public static boolean mNeedLoad = true;
		private ListViewCustom mlistView = null;
		private BrowserAdapter mAdapter = null;
		private String mType = new String();
		private String mID = new String();
		private boolean fromTrain = false;
		public void setMType(String mType) {
			this.mType = mType;
		}

		public void setMID(String mID) {
			this.mID = mID;
		}

		private CMBrowser mBrowser = null;
		private TextView mImage=null;

		/**
		 * Both factories pass the parent to the PageFragment constructor and put type, id and the
		 * train flag into the arguments, which onCreate reads back; this one sets the train flag
		 * to false.
		 */
		public static CMBrowserInnerFragment newInstance(BaseFragment parent,String sType,String sID)
	    {
			  CMBrowserInnerFragment THIS = new CMBrowserInnerFragment(parent);
			  Bundle bd = new Bundle();
			  bd.putString("type", sType);
			  bd.putString("id", sID);
			  bd.putBoolean("from_train", false);
			  THIS.setArguments(bd);
			  return THIS;
	    }

		public static CMBrowserInnerFragment newInstance(BaseFragment parent,String sType,String sID, boolean from_train)
	    {
			  CMBrowserInnerFragment THIS = new CMBrowserInnerFragment(parent);
			  Bundle bd = new Bundle();
			  bd.putString("type", sType);
			  bd.putString("id", sID);
			  bd.putBoolean("from_train", from_train);
			  THIS.setArguments(bd);
			  return THIS;
	    } 
		 
	    @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle bd = getArguments();
			if(bd != null)
			{
				mType = bd.getString("type");
				mID = bd.getString("id");
				fromTrain = bd.getBoolean("from_train");
			}
		}
	    
		private AdapterView.OnItemClickListener mClicklistener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The headers, the loading row and the "more" row hold no item.
				if(mAdapter!=null && mlistView.getAdapter().getItem(position) != null)
					mAdapter.SelectItem((TBrowserItem)mlistView.getAdapter().getItem(position));
			}
		};
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
		{
			View v = inflater.inflate(R.layout.list,container, false);
			return v;  
		}  
		
		/**
		 * The system needs this constructor to recreate the fragment; the fields then come only
		 * from the arguments.
		 */
		public CMBrowserInnerFragment() {
		}
		public CMBrowserInnerFragment(BaseFragment parent)
		{
			super(parent);
		}
		@Override
		public void onPause() {
			super.onPause();
			mAdapter.notifyDataSetChanged();
		}
		@Override
		public void onResume() {
			super.onResume();
			if(mAdapter != null)
				mAdapter.notifyDataSetChanged();
		}
		
		/**
		 * When this page becomes visible it registers itself as currentInnerFragment with a
		 * CMBrowserNewFragment parent.
		 */
		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			if(isVisibleToUser){
				if(this.getParentFragment()!=null && this.getParentFragment() instanceof CMBrowserNewFragment){
					((CMBrowserNewFragment) this.getParentFragment()).currentInnerFragment = this;
				}
			}
		}
		/**
		 * When the list has rows, it scrolls by 30 pixels over 200 ms and then smooth-scrolls to
		 * the first row.
		 */
		@Override
		public void selectFirstOfList(){
			super.selectFirstOfList();
			if(mlistView!=null){
				if(mlistView.getAdapter().getCount()>0){
					mlistView.smoothScrollBy(30, 200);
					mlistView.smoothScrollToPosition(0);
					}
				}
			}
			
		
		
		/**
		 * Cancels any request in flight so no result arrives after the view is gone, and unbinds
		 * the banner views.
		 */
		@Override
		public void onDestroyView() 
		{
			if(mBrowser != null)
			{
				mBrowser.Cancel();
			}
			if(mAdapter.mContenthandler != null)
			{
				mAdapter.mContenthandler.Cancel();			
			}
			mAdapter.SetHeadView(null);
			super.onDestroyView();
		}
		
		@Override
		public void onDestroy() 
		{
			super.onDestroy();
			if(mlistView !=null){
				mlistView.setAdapter(null);
			    mlistView=null;
			   }
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) 
		{
			super.onActivityCreated(savedInstanceState);
			mImage=(TextView) getView().findViewById(R.id.browser_nullp);
			mImage.setVisibility(View.GONE);
			mlistView = (ListViewCustom) getView().findViewById(R.id.list);
			mlistView.setOnItemClickListener(mClicklistener);
			// The header is inflated against the list for its layout params, not attached there,
			// and then added with addHeaderView before setAdapter so it sits above the rows.
			View mHead = LayoutInflater.from(getActivity()).inflate(R.layout.list_header_browser,mlistView, false);
			mlistView.addHeaderView(mHead);
			// mAdapter is kept on the fragment and reused here, so its data and browser survive a
			// view rebuild.
			if(mAdapter == null)
				mAdapter = new BrowserAdapter(getActivity(),mType);
			mlistView.setAdapter(mAdapter);
			// Only non-course pages bind the banner; course pages drop the row dividers, and
			// OnUpdateDataFinish leaves them at 0.
			if(!mType.equals("course"))
			{
				mAdapter.SetHeadView(mHead);
				mAdapter.UpdateHeadView();
			}
			else
			{
				mlistView.setDividerHeight(0);
			}
			mlistView.setonRefreshListener(this);
		}
		

		/**
		 * Creates the CMBrowser once, with this page as the listener, then issues one of three
		 * requests: train content when from_train is set, position-based courses when the ID is
		 * empty, and the typed request otherwise. The request type is 0 for a refresh and 2
		 * otherwise.
		 */
		public void LoadData(boolean bRefresh)
		{
			if(mAdapter.mContenthandler == null)
			{
				mAdapter.mContenthandler = new CMBrowser(this);
			}
			
			mBrowser = (CMBrowser) mAdapter.mContenthandler;
			if(!bRefresh)
				mBrowser.SetRequestType(2);
			else
				mBrowser.SetRequestType(0);
			if (fromTrain)
				mAdapter.mbLoading = mBrowser.RequestTrain(mType, mID);
			else if(mID.equals(""))     //根据位置请求数据
			{
				mAdapter.mbLoading = mBrowser.RequestPisitionCourse();
			}
			else
				mAdapter.mbLoading = mBrowser.Request(mType, mID);	
			// Only a non-refresh load that actually started redraws here, so the list can show its
			// loading state.
			if (mAdapter.mbLoading && !bRefresh)			{
				mAdapter.notifyDataSetChanged();
			}
		}
		   /**
		    * Pages with an empty ID reload as a refresh; pages with an ID load with request type
		    * 2.
		    */
		   @Override
			public void onRefresh() {
				if(mAdapter!=null){
					mNeedLoad = false;
					if(mID.equals("")){
						LoadData(true);
					}else{
						LoadData(false);				
					}
				}
			}
		@Override
		public void OnUpdateDataProgress(int nPercent) {
		}


		@Override
		public void OnUpdateDataFinish(int Result) {
			// A result that arrives after the view is gone is dropped.
			if(getView()==null){
				return;}
			cancelWait();	
			mAdapter.mbLoading = false;
			if(mlistView!=null)
				mlistView.onRefreshComplete();
			if(!mType.equals("course"))
			{
				mAdapter.UpdateHeadView();
				mlistView.setDividerHeight(1);
			} 
			mAdapter.notifyDataSetChanged();
			mNeedLoad = false;
			mImage.setVisibility(View.GONE);
			// Codes 0 and 4 count as success: the empty text shows when no rows came back, and
			// always for 4, and course pages otherwise get their background. -1 shows a data error
			// toast and any other code a network error toast, each showing the empty text when the
			// list is empty.
			if(Result == 0 ||Result == 4)
			{
				if(mAdapter!=null&&mAdapter.getCount() <= 0)
					mImage.setVisibility(View.VISIBLE);
				else
				if(mType.equals("course")){
					mlistView.setBackgroundColor(getActivity().getResources().getColor(R.color.course_backgroud));
				}
				if(Result == 4)
				 mImage.setVisibility(View.VISIBLE);
			}
			else if(Result == -1)
			{
				Toast.makeText(getActivity(), getString(R.string.getdataerror),Toast.LENGTH_SHORT).show();
				if(mAdapter!=null&&mAdapter.getCount() <= 0){
					mImage.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				Toast.makeText(getActivity(), getString(R.string.networkerr),Toast.LENGTH_SHORT).show();
				if(mAdapter!=null&&mAdapter.getCount() <= 0){
					mImage.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * Called by the parent when this page becomes current after edit mode; it shows the list's
		 * refresh header.
		 */
		@Override
		protected void onSelected() 
		{
			if(mlistView!= null)
			 mlistView.showHeadViewForRefresh();
		}
	} 
}
