/*
 * Shows one top-level category as a sliding left menu of its child categories, with a list of
 * browser items for the chosen child in the content area. onCreate must run before
 * onActivityCreated: it builds the menu entries and the fragment cache that the view setup reads.
 * Choosing a menu row calls onItemSelect, which swaps in the cached CMBrowserInnerFragment for
 * that child. Each inner fragment fills a BrowserAdapter through a CMBrowser request, and the
 * adapter shows a header image pager and a list. Before opening a course, both paths store the
 * browser and the item in CMGlobal's mBrowserUIData.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.soldenor.mlplayer.business.TClassItem;
import com.soldenor.mlplayer.ui.LinearLayoutSliding;
import com.soldenor.mlplayer.ui.ListViewCustom;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

import java.util.ArrayList;

/**
 * Shows one child's inner fragment at a time in contentBrowser, and switches between them through
 * its own onItemSelect.
 */
public class CMBrowserFragment extends BaseFragment implements BaseFragment.OnItemSelectListener
{
    private ListView   mViewMenu  = null;
    private LinearLayoutSliding mMain = null;
    private MyAdapter mAdapter    = null;
    /**
     * Menu entries keyed 0..count-1, in the same order as the child indices that MyAdapter uses
     * for its fragments.
     */
    private SparseArray<GRIDITEM> mArray        = null;
    /**
     * The top category chosen by the "index" argument; when it is null, no menu, buttons or
     * content are set up.
     */
    private CMCategoryItem mItem        = null;
    /**
     * Index of the child now shown; it starts at 0, so the first child appears on first display,
     * and it is kept only in this field.
     */
    private int   mCurCheckPosition  = 0;
    /**
     * The "string" argument; onResume starts shake detection only when it contains "course".
     */
    private String string = "";
    
    public static CMBrowserFragment newInstance(int index,String string) {
        CMBrowserFragment fragment = new CMBrowserFragment();
        Bundle bd = new Bundle();
        bd.putInt("index", index);
        bd.putString("string", string);
        fragment.setArguments(bd);
        return fragment;
    }    

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        CMCategory  pCat = CMCategory.GetInstance();
        Bundle bd = getArguments();
        if(bd!=null){
        	 string = bd.getString("string");
        }
        // The "index" argument selects the top item from the CMCategory singleton.
        mItem = pCat.GetTopItem(getArguments().getInt("index"));
        if( mItem != null )
        {
        	int  i = 0;
            mAdapter = new MyAdapter(getChildFragmentManager());
            
            // The front child count sets the menu length; for example, 3 children give entries at
            // keys 0, 1 and 2, built from each child's ID, image and title.
            int count = mItem.FrontChildItemCount();
            mArray = new SparseArray<GRIDITEM>(count);
            for( i = 0 ; i < count ; ++i )
            {
            	CMCategoryItem item = mItem.GetChildItem(i);
            	mArray.append(i,new GRIDITEM(item.GetID(),item.GetImage(),item.GetTitle()));
            }
        }
    }
    
    @Override   
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {   
        View   v = inflater.inflate(R.layout.browser, container,false);
        return v;   
    }
        
    @Override   
    public void onActivityCreated(Bundle savedInstanceState) 
    {   
    	super.onActivityCreated(savedInstanceState);
        
    	if( mItem != null )
    	{
    		// The menu list is inflated without a parent, because it is added to menu_frame
    		// further down.
    		mViewMenu = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.list_menuleft, null);
        
    		LeftMenuAdapter  adapter = new LeftMenuAdapter(getActivity());
    		adapter.setItems(mArray);
    		mViewMenu.setAdapter(adapter);
    		mViewMenu.setOnItemClickListener(adapter);
    		// The menu sits in the layout's left panel, which the left button shows and hides.
    		mMain = (LinearLayoutSliding) getView().findViewById(R.id.main);
    		((ViewGroup) getView().findViewById(R.id.menu_frame)).addView(mViewMenu);
    		mMain.setLeftView(getView().findViewById(R.id.menu_frame));
        
    		setLeftNaviImg(R.drawable.top_button_menu);
    		setLeftOnClick(mInfoListener);
    		setRightNaviImg(R.drawable.top_button_search);
    		setRightOnClick(mSearchListener);
    		
    		// Initial display: check the current row, show its title and put its fragment into
    		// contentBrowser, the same steps onItemSelect takes on a change.
    		mViewMenu.setItemChecked(mCurCheckPosition, true);
    		setTitle(mArray.get(mCurCheckPosition).title);
    		// Called directly rather than through a pager, so it returns the cached fragment or
    		// creates and caches a new one.
    		Fragment f = mAdapter.getItem(mCurCheckPosition);
    		getChildFragmentManager().beginTransaction().replace(R.id.contentBrowser, f).commit();
    	}
    }
    
    
    
    @Override
    public void onPause() {
    	super.onPause();
    	// The shake listener is shared through CMMainUI; it is stopped whenever this fragment
    	// leaves the foreground.
    	if(CMMainUI.mShakeListerner!=null) 
    		CMMainUI.mShakeListerner.stop();
    }

    @Override
    public void onResume() {
    	super.onResume();
    	CMGeneral general = new CMGeneral();
    	// Starts shake detection only if all four hold: the argument mentions "course", IsOffline
    	// reports false, the listener exists and the shake setting is on.
    	if(string.contains("course") && !general.IsOffline()
				&& CMMainUI.mShakeListerner != null && CMSettings.GetInstance().GetShake()){
			CMMainUI.mShakeListerner.start();
    	}
    }
    
    @Override
    public void onDestroyView() 
    {
    	// The sliding layout drops its reference to the menu frame before the view goes; mItem,
    	// mArray and mAdapter stay, so a recreated view reuses the same child fragments.
    	if( mMain != null )
    	{
    		mMain.setLeftView(null);
    		mMain = null;
    	}
        mViewMenu = null;
        super.onDestroyView();
    }
    
    /**
     * Lists one child category's items with pull-to-refresh and a header pager; CMBrowser reports
     * each finished load through OnUpdateDataFinish.
     */
    public static class CMBrowserInnerFragment extends PageFragment implements  ListViewCustom.OnRefreshListener,IMCommon.IMUpdateDataListener
    {
        /**
         * Static, so it is shared by every instance; it is set to false after each finished load.
         */
        public static boolean mNeedLoad = true;
        private ListViewCustom    mlistView  = null;
        private BrowserAdapter    mAdapter   = null;
        private String mType = new String();
        private String mID = new String();
        private CMBrowser mBrowser = null;
        private TextView mImage = null;
        
        
        
        /**
         * Before opening a list item, the activity's fragments are popped with PopFragments.
         */
        private AdapterView.OnItemClickListener mClicklistener = 
				new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> arg0, View v, int position,
							long id) 
					{
						
						// The headers, the loading row and the "more" row hold no item.
						if(mAdapter != null && mlistView.getAdapter().getItem(position) != null)
						{
							((BaseActivity)getActivity()).PopFragments();
							mAdapter.SelectItem((TBrowserItem)mlistView.getAdapter().
	        					getItem(position));
						}
					}
				};
        
        /**
         * The framework re-creates fragments through this public no-argument constructor.
         */
        public CMBrowserInnerFragment()
        {
        	
        }
        
        public CMBrowserInnerFragment(BaseFragment parent){
        	super(parent);
        }
        
        /**
         * Type and ID are stored in the arguments, and onCreate reads them back into mType and
         * mID.
         */
        public static CMBrowserInnerFragment newInstance(BaseFragment parent,String sType,String sID) {
        	CMBrowserInnerFragment fragment = new CMBrowserInnerFragment(parent);
            Bundle bd = new Bundle();
            bd.putString("type", sType);
            bd.putString("id", sID);
            fragment.setArguments(bd);
            return fragment;
        }    

        @Override
        public void onCreate(Bundle savedInstanceState) 
        {
            super.onCreate(savedInstanceState);
            Bundle bd = getArguments();
            if( bd != null )
            {
            	mType = bd.getString("type");
                mID   = bd.getString("id");
            }
        }
        
        @Override   
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
        {   
            View   v = inflater.inflate(R.layout.list, container,false);
            return v;   
        }
         
        @Override
        public void onDestroyView() 
        {
        	super.onDestroyView();
            // A running request is cancelled so that it does not finish into a view that is gone.
            if(mBrowser != null && mBrowser.IsRunning())
            {
            	mBrowser.Cancel();
            }
            if(mAdapter.mContenthandler != null)
            	mAdapter.mContenthandler.Cancel();
            
            // Adapter and header references are released along with the list; the adapter and its
            // loaded data stay with the fragment.
            mlistView.setAdapter(null);
            mlistView = null;
            mAdapter.SetHeadView(null);
        }
        @Override   
        public void onActivityCreated(Bundle savedInstanceState) 
        {   
        	super.onActivityCreated(savedInstanceState);
        	mImage = (TextView)getView().findViewById(R.id.browser_nullp);
        	mImage.setVisibility(View.GONE);
            mlistView = (ListViewCustom)getView().findViewById(R.id.list);
            mlistView.setOnItemClickListener(mClicklistener);
            
            
            // Inflated against the list for its layout params but not attached; it is added as a
            // header before setAdapter, as older ListView versions require.
            View  mHead = LayoutInflater.from(this.getActivity()).inflate(R.layout.list_header_browser,mlistView,false);
            mlistView.addHeaderView(mHead);
            
            // The adapter survives view recreation, so items already loaded reappear without a new
            // request.
            if( mAdapter == null )
            	mAdapter = new BrowserAdapter(getActivity(),"");
            mlistView.setAdapter(mAdapter);
            
              
            mAdapter.SetHeadView(mHead);
            
            mAdapter.UpdateHeadView();
            
            mlistView.setonRefreshListener(this);
            // Only an empty adapter triggers a load. It is posted to run after this setup returns,
            // and dividers stay hidden with the wait indicator shown until OnUpdateDataFinish.
            if( mAdapter.getCount() <= 0 )
            {
            	Handler  handler  = new Handler();
            	
            	handler.post(new Runnable(){
    				@Override
    				public void run()
    				{
    					LoadData(true);
    				}});
            	
            	mlistView.setDividerHeight(0);
            	startWait();
            }
              
        }
        
        /**
         * Creates the CMBrowser only once, with this fragment as its listener, and stores it in
         * the adapter so the adapter reads its results. It requests when nothing is loaded or
         * bRefresh is true, and mbLoading takes Request's return value.
         */
        public void  LoadData(boolean bRefresh)
        {
        	if( mAdapter.mContenthandler == null )
        		mAdapter.mContenthandler = new CMBrowser(this);
        	
        	mBrowser = (CMBrowser)mAdapter.mContenthandler;
        	
        	if( mBrowser.size() <= 0 || bRefresh )
        	{
        		mAdapter.mbLoading = mBrowser.Request(mType,mID);
        	}
        	mAdapter.notifyDataSetChanged();
        }
        
		@Override
		public void onRefresh() 
		{
			// Pull-to-refresh always forces a new request.
			LoadData(true);
		}
		
		@Override
		protected void onSelected() {
			
		}

		@Override
		public void OnUpdateDataProgress(int nPercent) 
		{
			
			
		}

		@Override
		public void OnUpdateDataFinish(int Result) 
		{
			// The wait indicator is cleared even when the view is gone; the rest of the UI update
			// needs a live view.
			cancelWait();
			if(getView() != null )
			{
				mAdapter.mbLoading = false;
				
				if( mlistView != null )
				{
					mlistView.setDividerHeight(1);
					mlistView.onRefreshComplete();
				}
				
				mAdapter.UpdateHeadView();
				
				mAdapter.notifyDataSetChanged();
				
				mNeedLoad = false;
				
				mImage.setVisibility(View.GONE);
				// Result 0 is success and 4 means an empty category. Any other code shows the
				// error toast, plus the placeholder text if nothing is listed. For example, Result
				// 4 with items already listed still shows the placeholder and the category_empty
				// toast.
				if( Result != 0 && Result != 4)
				{
					Toast.makeText(this.getActivity(), this.getString(R.string.myinfoerror), Toast.LENGTH_SHORT).show();
					if(this.mAdapter!= null && this.mAdapter.getCount() <= 0)
						mImage.setVisibility(View.VISIBLE);
				}
				else 
				{
				if(this.mAdapter != null && this.mAdapter.getCount() <=0)
					mImage.setVisibility(View.VISIBLE);
					if(Result == 4){
						mImage.setVisibility(View.VISIBLE);
						Toast.makeText(getActivity(), getString(R.string.category_empty), Toast.LENGTH_SHORT).show();
					}
				
				}
			}
			
		}    
    }

    /**
     * A non-static inner class, so its clicks reach the outer onItemSelect and mMain.
     */
    class  LeftMenuAdapter  extends  BaseAdapter  implements AdapterView.OnItemClickListener
    {
        private LayoutInflater mInflater;
        
        private SparseArray<GRIDITEM>     mItems;
        public LeftMenuAdapter(Context c) 
        {
            mInflater = LayoutInflater.from(c); 
        }
        
        public void setItems(SparseArray<GRIDITEM>  items)
        {
        	mItems = items;
        }
        
        @Override
        public int getCount()   {
            return mItems != null ? mItems.size() : 0;
        } 

        @Override
        public Object getItem(int position){
            // Keys run 0..n-1, so the list position is used directly as the SparseArray key.
            return mItems != null ? mItems.get(position) : null;
        } 

        @Override
        public long getItemId(int position) {
            return position;
        }
   
        @Override 
        public View getView(int position, View convertView, ViewGroup parent) 
        { 
            TextView    v;
            
            if (convertView == null)
            {    
                // The row's TextView is kept as the view's tag, so recycled rows skip
                // findViewById.
                convertView  = mInflater.inflate(R.layout.listitem_menuleft,null); 
                v = (TextView)convertView.findViewById(R.id.text);
               
                convertView.setTag(v);    
            }   
            else 
            {    
                v = (TextView)convertView.getTag();   
            }   
            
            GRIDITEM  item = (GRIDITEM)getItem(position);
            v.setText(item.title);
            return convertView; 
        }

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) 
		{
			if( mItems != null )
			{
				GRIDITEM  item = mItems.get(position);
				// Switches the content, then calls showLeftView, the same call the left button
				// makes.
				onItemSelect(position,item);
				mMain.showLeftView();
			}
			
		}
    }
    
	/**
	 * Backs the item list with the CMBrowser in mContenthandler, and drives the header pager with
	 * its radio indicators and title from that browser's head items.
	 */
	public static class BrowserAdapter extends ItemAdapter implements 
		ViewPager.OnPageChangeListener 
	{
		/**
		 * Only set and read through SetCurPos and GetCurPos; it starts at -1.
		 */
		private  int mCurPos = -1;
		
		
		View 			mHead = null;
		ViewPagerCustom					mFlipper = null;
		TextView		mHeadTitle = null;
		RadioGroup		mHeadRadio = null;
		String			mStype = new String();
		/**
		 * Header page now shown; it is kept across rebuilds and reset to 0 once it no longer fits
		 * the head count.
		 */
		int				mHeadIndex = 0;
		/**
		 * Slide animations: index 0 comes in from the right and 1 goes out left; 2 comes in from
		 * the left and 3 goes out right.
		 */
		Animation[]    mAnims = new Animation[4];
		
		public BrowserAdapter(Context context,String type) 
		{
			super(context,type);
			mAnims[0] = AnimationUtils.loadAnimation(mContext,R.anim.slide_in_right);
			mAnims[1] = AnimationUtils.loadAnimation(mContext,R.anim.slide_out_left);
			mAnims[2] = AnimationUtils.loadAnimation(mContext,R.anim.slide_in_left);
			mAnims[3] = AnimationUtils.loadAnimation(mContext,R.anim.slide_out_right);
		}
		
		public void SetCurPos(int pos)
		{
			mCurPos = pos;
		}
		
		public  int  GetCurPos()
		{
			return mCurPos;
		}
		
		@Override
		public boolean  hasMoredata()
		{
			CMBrowser mBrowser = (CMBrowser)mContenthandler;
			// False until LoadData has created a browser, and false once that browser reports
			// IsEnd.
			return mBrowser != null && !mBrowser.IsEnd();
		}
		
		@Override
		public  void RequestMore()
		{
			if( hasMoredata() )
        	{
        		CMBrowser mBrowser= (CMBrowser)mContenthandler;
        		// The loading row is shown only when the browser accepted the extra request.
        		if( mBrowser.RequestMore())
        		{
					mbLoading = true;
					notifyDataSetChanged();
        		}
        	}
		}
		

		/**
		 * Looks up the pager, title and radio group inside the given header. A null header, or one
		 * without R.id.head, clears all four references.
		 */
		public void   SetHeadView(View head)
		{
			if( head != null )
			{
				mHead = head.findViewById(R.id.head);
				if( mHead != null )
				{
					mFlipper = (ViewPagerCustom)mHead.findViewById(R.id.headfliper);
					
					FrameLayout.LayoutParams  old  = (FrameLayout.LayoutParams)mFlipper.getLayoutParams();
					// The pager is three quarters of CMGlobal.mWidth tall; for example, a width of
					// 720 gives 540.
					old.height = CMGlobal.mWidth * 3/4;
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
				mHeadRadio  = null;
			}
			
		}
		
		/**
		 * Rebuilds the header from scratch on each call: a new pager adapter and one radio per
		 * head item. The header is hidden when there are no head items, for example after a
		 * refresh returns none.
		 */
		public  void  UpdateHeadView()
		{
			
			if( mContenthandler != null )
			{
				int count = mContenthandler.head_size();
				
				
				if( count > 0 && mHead != null )
				{
					mHead.setVisibility(View.VISIBLE);
					MyAdapter adapter = new MyAdapter();
					
				
					
					// For example, 5 with only 3 head items falls back to page 0.
					if( mHeadIndex >= count )
						mHeadIndex = 0;
					// Clearing first keeps the radios from piling up across repeated rebuilds.
					mHeadRadio.removeAllViews();
					for( int i = 0 ; i < count ; i++ )
					{ 
						TBrowserItem item = mContenthandler.head_get(i);
						
						adapter.addItem(item.GetImage());
						
						RadioButton radio = (RadioButton)mInflater.inflate(R.layout.radio_head, null);
						
						mHeadRadio.addView(radio,i);
						
						if(mHeadIndex == i )
							mHeadTitle.setText(item.GetTitle());
				
					}
					
					mFlipper.setAdapter(adapter);
					mFlipper.setOnPageChangeListener(this);
					mFlipper.setCurrentItem(mHeadIndex);
					
					// Clicking checks the radio of the shown page; the index is valid because
					// mHeadIndex < count at this point.
					mHeadRadio.getChildAt(mHeadIndex).performClick();
				}
				else if(mHead!=null)
				{
					mHead.setVisibility(View.GONE);
				}
			}
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) 
		{
		}
	
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) 
		{	
		}

		@Override
		public void onPageSelected(int arg0)
		{
			

			// Keeps the radio indicator and title in step with swiping.
			mHeadIndex = arg0;
			
			mHeadRadio.getChildAt(mHeadIndex).performClick();
			
            TBrowserItem item = mContenthandler.head_get(mHeadIndex);
            mHeadTitle.setText(item.GetTitle());
		}
    
		 /**
		  * Pages built from the head items' image strings, added in head order.
		  */
		 class  MyAdapter  extends PagerAdapter
		 {
			 private   ArrayList<String>   mList = new ArrayList<String>();
			 
		    
			 public  void   addItem( String v)
			 {
				 mList.add(v);
			 }
		  
			 @Override
			 public void destroyItem(ViewGroup container, int position, Object object) 
			 {
				 ((ViewPager)container).removeView((View) object);
			 }
			    
			 @Override
			 public Object instantiateItem(ViewGroup container, int position)
			 {
				 String   v = mList.get(position);
			     ImageView      imgView = (ImageView)mInflater.inflate(R.layout.list_header_image,null);
			     
			     // WebImageCache loads the image into the view; the view itself is the page key,
			     // so isViewFromObject compares identity.
			     WebImageCache.getInstance().loadBitmap(imgView, v,0);
			     
			     ((ViewPager)container).addView(imgView);
			            
			     imgView.setOnClickListener(new View.OnClickListener()
			     {
			     	@Override
			     	public void onClick(View v)
			     	{
			     		// Uses mHeadIndex, the page now selected, not this page's position. A
			     		// course with a non-empty special topic opens course info; the list's
			     		// SelectItem takes that path only for an empty one.
			     		TBrowserItem   item = mContenthandler.head_get(mHeadIndex);
			     		if(item.GetFlag().equals("course")
			     				&& ((TClassItem)item).GetSpecialtopic().length()>0)
			     		{
			     			// The course info screen is given the browser and item through this
			     			// global before it is pushed.
			     			CMGlobal.getInstance().mBrowserUIData.browser = mContenthandler;
			     			CMGlobal.getInstance().mBrowserUIData.item = item;
				            CMCourseInfoFragment course = 
				        			CMCourseInfoFragment.newInstance(-1,item.GetID(),3);
				            ((BaseActivity)mInflater.getContext()).PushFragmentToDetails(course);
			     		}
			     		else
			     		{
			     			CMGlobal.getInstance().NavgateItem(mInflater.getContext(), item,-1);
			     		}
			     	}});
			            
			       return  imgView;
			  }
			    
			  @Override
			  public int getCount() 
			  {
				  return mList.size();
			   }
			    
			  @Override
			  public boolean isViewFromObject(View arg0, Object arg1)
			  {
				  return arg0 == arg1;
			  }	
		 }

		/**
		 * Courses without a special topic open CMCourseInfoFragment in details mode 3; every other
		 * item goes through NavgateItem.
		 */
		@Override
		public void SelectItem(TBrowserItem  item)
		{
			 if(item.GetFlag().equals("course")
	    				&& ((TClassItem)item).GetSpecialtopic().length() == 0 )
	    		{
		            CMGlobal.getInstance().mBrowserUIData.browser = mContenthandler;
		            CMGlobal.getInstance().mBrowserUIData.item = item;
		            CMCourseInfoFragment course = 
		        			CMCourseInfoFragment.newInstance(-1,item.GetID(),3);
		            ((BaseActivity)mInflater.getContext()).PushFragmentToDetails(course);
	    		}
	    		else
	    		{
	    			CMGlobal.getInstance().NavgateItem(mInflater.getContext(),item, -1);
	    		}
		}
		
		@Override
		public  void OnFinish(int Result,int nID)
		{
			super.OnFinish(Result, nID);
			// The base class handles the list first; the header is rebuilt only on Result 0.
			if( Result == 0 )
			{
				UpdateHeadView();
			}
		}
	}

	private View.OnClickListener mSearchListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			CMSearchFragment fg;
			// Search mode 1 for course categories, 2 for all others; the details stack is cleared
			// before it is pushed.
			if( mItem.GetType().equals("course") )
				fg = CMSearchFragment.newInstance(1);
			else
				fg = CMSearchFragment.newInstance(2);
				
			((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fg);
		}};

    private View.OnClickListener mInfoListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			mMain.showLeftView();
		}};

	@Override
	public void onItemSelect(int position,GRIDITEM item) 
	{
		// Choosing the row already shown does nothing, so its fragment is not replaced again.
		if( mCurCheckPosition != position )
		{
			mCurCheckPosition = position;
			setTitle(mArray.get(mCurCheckPosition).title);
    		Fragment f = mAdapter.getItem(mCurCheckPosition);
    		getChildFragmentManager().beginTransaction().replace(R.id.contentBrowser, f).commit();
   		}
	}
	
	/**
	 * Used only as a fragment cache through getItem, with one entry per child index, matching
	 * mArray.
	 */
	private  class MyAdapter   extends   FragmentPagerAdapter
	{
		private   ArrayList<Fragment>  mFragments = new ArrayList<Fragment>();
		
		public MyAdapter(FragmentManager fm)
		{
			super(fm);
		}

	    private   Fragment newItem(int position)
	    {
	    	CMCategoryItem  pChild = mItem.GetChildItem(position);
	    	String     sID = pChild.GetID();
	    	// Passes this outer fragment as parent, with the top item's type and the child's ID.
	    	Fragment  fg = CMBrowserInnerFragment.newInstance(CMBrowserFragment.this,mItem.GetType(),sID);
	    	return  fg;
	    }
	    
	    @Override
	    public Fragment getItem(int position)
	    {
	    	Fragment  fragment;
	    	if( mFragments.size() > position )
	    	{
	    		fragment = mFragments.get(position);
	    		if(fragment != null)
	    			return fragment;
	    	}
	    	
	    	// Pads the cache with nulls up to the position; for example, getItem(2) on an empty
	    	// list gives [null, null, F2].
	    	while(mFragments.size()<=position)
	    	{
	    		mFragments.add(null);
	    	}
	    	
	    	fragment = newItem(position);
	    	mFragments.set(position,fragment);
	    
	    	return  fragment;
	    }

        @Override
        public int getCount()
        {
            // Follows the top item's current front child count, not the cache size.
            return mItem.FrontChildItemCount();
        }
   }
 
}
