/*
 * Shows a two-tab pager for exams and exercises, with one list page per tab. The outer fragment
 * sets the title from the top category item at its "index" argument and sets up the left
 * navigation button. It then binds the pager to MyAdapter and to the tab strip. MyAdapter creates
 * one CMEaxmCenterInnerFragment per tab and caches it; the page's string resource id tells it
 * which list model to load. Each page reloads on resume and rebuilds its rows as TListItem values
 * once its model reports completion. Tapping a row stores the chosen item and list in CMGlobal and
 * opens a CMSurveyMedelFragment dialog; result code 1 from that dialog reloads the page.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMExamList;
import com.soldenor.mlplayer.business.CMExerciseList;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TExamListItem;
import com.soldenor.mlplayer.business.TExerciseListItem;
import com.soldenor.mlplayer.ui.ListViewCustom;
import com.soldenor.mlplayer.ui.PagerSlidingTabStrip;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.zydx.R;

import java.util.ArrayList;

public class CMExamCenterFragment extends BaseFragment implements ViewPager.OnPageChangeListener{

	private CMMyInfo m_pCategory;
	private int mCurCheckPosition = 0;
	private MyAdapter mAdapter = null;
	private CMCategoryItem mItem = null;
	private PagerSlidingTabStrip rbgTab = null;
	private ViewPagerCustom mViewPager = null;
		
	/**
	 * Adds "index" to the caller's Bundle and gives that same Bundle to the fragment as its
	 * arguments, so data must not be null (putInt on null throws).
	 */
	public static CMExamCenterFragment newInstance(int index, Bundle data) {

		CMExamCenterFragment f = new CMExamCenterFragment();

		data.putInt("index", index);
		f.setArguments(data);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		CMCategory pCat = CMCategory.GetInstance();
		// The item may be null; onActivityCreated then falls back to the default exam list title.
		mItem = pCat.GetTopItem(getArguments().getInt("index"));
		// Built on the child fragment manager, so the tab pages are nested inside this fragment.
		mAdapter = new MyAdapter(getChildFragmentManager());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.examcenter, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Uses the category title only when an item exists and its title is non-empty; otherwise
		// the examlist string is shown.
		if (mItem != null && !mItem.GetTitle().equals("")) {
			setTitle(mItem.GetTitle());
		}
		else
			setTitle(getString(R.string.examlist));

		// The CMMyInfo singleton is fetched once and kept, so onDestroyView can call Cancel on it.
		if (m_pCategory == null)
			m_pCategory = CMMyInfo.GetInstance();


		// Inside CMMainUI the left button toggles the side menu; in any other host it acts as a
		// back button.
		if (getActivity() instanceof CMMainUI) {
			setLeftNaviImg(R.drawable.top_button_menu);
			setLeftOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CMMainUI) getActivity()).toggleLeftView();
				}
			});
		} else {
			setLeftBack();
		}

		rbgTab = (PagerSlidingTabStrip) getView().findViewById(R.id.tab_bar);
		mViewPager = (ViewPagerCustom) getView().findViewById(R.id.contentViewPagerExam);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(mAdapter);
		// mCurCheckPosition survives view re-creation, so the pager reopens on the last selected
		// tab.
		mViewPager.setCurrentItem(mCurCheckPosition);
		rbgTab.setViewPager(mViewPager);
		rbgTab.setIndicatorColor(getResources().getColor(R.color.title_bg));
		// Selecting item 0 does not change the pager's current item, so no selection callback
		// arrives; calling it directly keeps the tab strip in step on first display.
		if (0 == mCurCheckPosition)
			onPageSelected(mCurCheckPosition);


	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();	
		// Detaches the adapter before dropping the pager reference and cancels the CMMyInfo
		// request; rbgTab is cleared as well, so onPageSelected must not run after this point.
		if (mViewPager != null)
		{
			mViewPager.setAdapter(null);
			mViewPager = null;
		}

		if (m_pCategory != null)
			m_pCategory.Cancel();
		rbgTab = null;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {	
	    // Records the position so a rebuilt view returns to it, and asks the adapter for the page,
	    // which creates and caches it on first use.
	    mCurCheckPosition = position;
		PageFragment item = (PageFragment) mAdapter.getItem(mCurCheckPosition);
		int old = rbgTab.getDescendantFocusability();
		// Blocks focus on the strip's children while the child tab at this position gets a
		// programmatic click, then restores the previous focus setting.
		rbgTab.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		rbgTab.getChildAt(position).performClick();
		rbgTab.setDescendantFocusability(old);
	}	
	
     /**
      * Acts only when the bundle has isPush set to true. It builds an exam-type (3) survey
      * fragment from the bundle fields and pushes it after popping the detail stack. Missing keys
      * give Bundle defaults: null strings, 0 ints, false booleans. The host activity must be a
      * BaseActivity.
      */
     public void isPush(Bundle bundle){
    	if(bundle!=null && (bundle.getBoolean("isPush"))){
    		CMSurveyMedelFragment frag = CMSurveyMedelFragment.newInstance(3,//exam
					bundle.getString("id"), //id
					bundle.getString("title"), //title
					bundle.getString("desc"), //description
					bundle.getString("date"), //date
					bundle.getString("category"), //category
					bundle.getInt("vitecount"), //vitecount
					bundle.getInt("completecount"), //completecount
					bundle.getInt("questioncount"), //totalcount
					bundle.getInt("time"), //time
					bundle.getInt("fullmark"), //fullmark
					bundle.getInt("passmark"), //passmark
					bundle.getBoolean("iscomplete"), //iscomplete
					bundle.getString("url"), //url
					0,
					false);
			((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(frag);
    	}
     }

	/**
	 * One pager page. mType holds the string resource id R.string.examlist or
	 * R.string.exercisecategory, and every switch below uses it to choose the model, the row
	 * format and the dialog type.
	 */
	public static class CMEaxmCenterInnerFragment extends PageFragment implements ListViewCustom.OnRefreshListener,IMCommon.IMUpdateDataListener,BaseActivity.OnFragmentResultListener{
		private ListViewCustom  mlistView = null;
		/**
		 * Row count last read from the model; it stays -1 until a model exists, and a value of 0
		 * makes getItem return null.
		 */
		private int nCount = -1;
		private CMExerciseList m_Exercise;		
		/**
		 * Row most recently built by getItem; onItemClick reads sIndex and sRankurl from it.
		 */
		private TListItem lstItem = null;
		private CMExamList m_pExamList;
		private TextView image = null;
		private int mType;
		/**
		 * An empty train id loads the general list; any other value loads that train's list.
		 * LoadData calls length() on it, so it must not be null for the two known types.
		 */
		private String mTrainId;
		private boolean mNeedLoad = false;
		private CMExamListAdapter mEAdapter;
		public CMEaxmCenterInnerFragment()
		{
			
		}
		
		public CMEaxmCenterInnerFragment(BaseFragment parent) {
			super(parent);
		}

		/**
		 * Passes an empty train id, so the page loads the general list.
		 */
		public static CMEaxmCenterInnerFragment newInstance(BaseFragment parent, int nType) {

			CMEaxmCenterInnerFragment f = new CMEaxmCenterInnerFragment(parent);		
			Bundle bd =new Bundle();
			bd.putInt("index", nType);
			bd.putString("train_id", "");
			f.setArguments(bd);
			return f;
		}

		public static CMEaxmCenterInnerFragment newInstance(BaseFragment parent, int nType, String trainid) {

			CMEaxmCenterInnerFragment f = new CMEaxmCenterInnerFragment(parent);		
			Bundle bd =new Bundle();
			bd.putInt("index", nType);
			bd.putString("train_id", trainid);
			f.setArguments(bd);
			return f;
		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);		
			Bundle bd = getArguments();
			// With no arguments mType stays 0, which every switch handles in its default branch.
			if (bd != null)
			{
				mType = bd.getInt("index");
				mTrainId = bd.getString("train_id");
			}
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.list, container, false);
			return v;
		}
		
		@Override
		public void onDestroyView() {
			super.onDestroyView();	
			// Both models are cancelled before the list view is released, since either may have
			// been created by LoadData.
			if (m_pExamList != null)
				m_pExamList.Cancel();
			if (m_Exercise != null)
				m_Exercise.Cancel();
			if (mlistView != null)
			{
				mlistView.setAdapter(null);
				mlistView = null;
			}
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			image = (TextView) getView().findViewById(R.id.browser_nullp);
			mlistView = (ListViewCustom) getView().findViewById(R.id.list);
			// The adapter is created only once and is reused when the view is rebuilt, so rows
			// built earlier are not lost.
			if (null == mEAdapter)
				mEAdapter = new CMExamListAdapter(getActivity());
			mlistView.setAdapter(mEAdapter);
			mlistView.setonRefreshListener(this);    

			// The adapter also serves as the row click listener.
			mlistView.setOnItemClickListener(mEAdapter);
		}
		@Override
		public void onResume(){
			super.onResume();
			// Every resume reloads the list; the result arrives later in OnUpdateDataFinish.
			onRefresh();
			if (mEAdapter != null)
			{
				mEAdapter.notifyDataSetChanged();
			}
		}
		
		/**
		 * Creates the model for mType on first use and registers this fragment as its listener. It
		 * then requests either the general or the train-specific list. The bRefresh flag is not
		 * read. The immediate notifyDataSetChanged only redraws whatever the model holds now; new
		 * data is shown again in OnUpdateDataFinish.
		 */
		public void  LoadData(boolean bRefresh){
			switch (mType) {

			case R.string.exercisecategory:
				if (m_Exercise == null){
					m_Exercise = new CMExerciseList();
				}
				m_Exercise.SetListener(this);
				if (mTrainId.length() == 0)
				{
					m_Exercise.GetList();					
				}
				else
				{
					m_Exercise.GetTrainExerciseList(mTrainId);
				}
				break;

			case R.string.examlist:
				if (m_pExamList == null){
					m_pExamList = new CMExamList();
				}
				m_pExamList.SetListener(this);
				if (mTrainId.length() == 0)
				{
					m_pExamList.GetList();
				}
				else 
				{
					m_pExamList.GetTrainExamList(mTrainId);
				}	
				break;
				
			default:
				Toast.makeText(getActivity(), "check wrong", Toast.LENGTH_SHORT).show();
				break;
			}	
			mEAdapter.notifyDataSetChanged();
		}	
		
		private class CMExamListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
			
			private LayoutInflater mInflater = null;
			
			public CMExamListAdapter(Context context) {
				mInflater = LayoutInflater.from(context);
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// Standard holder reuse: a row layout is inflated once and its child views are
				// cached in the tag.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.listitem_examlist, parent, false);
					holder = new ViewHolder();
					holder.img = (ImageView) convertView.findViewById(R.id.image);
					holder.text = (TextView) convertView.findViewById(R.id.text);
					holder.detail = (TextView) convertView.findViewById(R.id.detail);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				TListItem item = (TListItem) getItem(position);				
				holder.text.setText(item.sTitle);
				holder.detail.setText(item.sDetail);
				
				switch (mType) {

				case R.string.exercisecategory:
					break;

				// For exams, the image's selected state marks a completed exam; exercise rows
				// leave the image unchanged.
				case R.string.examlist:					
					if (item.IsComplete){
						holder.img.setSelected(true);		
					}
					else {
						holder.img.setSelected(false);
					}						
					break;

				default:
					Toast.makeText(getActivity(), "check wrong", Toast.LENGTH_SHORT).show();
					break;
				
				}
				return convertView;
			}
			
			class ViewHolder {
				ImageView img;
				TextView text;
				TextView detail;
			}
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row comes from the list view's own adapter at the clicked position, while
				// the model is read at position - 1, one less than the list view position.
				TListItem item = (TListItem) mlistView.getAdapter().getItem(position);
				switch (mType) {

				case R.string.exercisecategory:
					TExerciseListItem execise = m_Exercise.get(position - 1);
					CMGlobal.getInstance().mExamExeciseUIData.exciseitem = execise;
					CMGlobal.getInstance().mExamExeciseUIData.exexiselist = m_Exercise;
					// Type 2 opens an exercise; time, marks and rank url are passed as 0, 0, 0 and
					// empty. The result returns to onFragmentResult with request code 1.
					CMSurveyMedelFragment fragment = CMSurveyMedelFragment.newInstance(2, 
							item.sID, item.sTitle, item.sDesc, item.sDate, item.sCategory,item.sUsercompletecount, 
							item.sCompleteCount,item.sTotal, 0, 0, 0, false, "", lstItem.sIndex,false);
					((BaseActivity)getActivity()).startDialogFragmentForResult(fragment, 1,CMEaxmCenterInnerFragment.this);
					break;

				case R.string.examlist:
					TExamListItem examitem = m_pExamList.get(position - 1);
					CMGlobal.getInstance().mExamExeciseUIData.examitem = examitem;
					CMGlobal.getInstance().mExamExeciseUIData.examelist = m_pExamList;
					// Type 3 opens an exam with its duration, full mark, pass mark, completion
					// flag and rank url; request code 1 as for exercises.
					CMSurveyMedelFragment frag = CMSurveyMedelFragment.newInstance(3, 
							item.sID, item.sTitle, item.sDesc, item.sDate, item.sCategory,
							item.sUsercompletecount, item.sCompleteCount,item.sTotal, 
							item.sTime, item.sTotalCredit, item.sPassCredit, item.IsComplete,
							lstItem.sRankurl,lstItem.sIndex,false);
					((BaseActivity)getActivity()).startDialogFragmentForResult(frag, 1,CMEaxmCenterInnerFragment.this);
					break;

				default:
					Toast.makeText(getActivity(), "check wrong", Toast.LENGTH_SHORT).show();
					break;
				}
			}			
			
			
			@Override
			public int getCount() {

				// When the model for mType does not exist yet, the previous nCount is returned
				// unchanged, which starts at -1.
				switch (mType) {

				case R.string.exercisecategory:
					if(m_Exercise != null)
						nCount = m_Exercise.size();
					break;

				case R.string.examlist:
					if(m_pExamList != null)
						nCount = m_pExamList.size();				
					break;

				default:	
					break;
				}
				
				
				return nCount;
			}
			
			@Override
			public Object getItem(int position) {
			
				// Builds a new TListItem for the row each time it is called and stores it in
				// lstItem.
				switch (mType) {

				case R.string.exercisecategory:
					TExerciseListItem item =new TExerciseListItem();
					item = m_Exercise.get(position);
					if (item != null) {
						lstItem = new TListItem();					
						lstItem.sID = item.GetID();
						lstItem.sTitle = item.GetTitle();
						lstItem.sIndex = item.GetCurIndex();
						// The detail text is built from the total question count and the completed
						// count, which equals total minus uncompleted.
						String string=String.format(getString(R.string.exam_exercise_detail), item.GetQuestioncount(),item.GetQuestioncount() - item.GetUncompletecount());
						int length = item.GetQuestioncount() - item.GetUncompletecount();
						SpannableStringBuilder style=new SpannableStringBuilder(string);
						// Colors the completed count. The start offset assumes it comes five
						// characters after the total's digits. Example: total 12, uncompleted 4,
						// completed 8; the span runs from 2+5=7 to 8.
						style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.course_seria)),String.valueOf(item.GetQuestioncount()).length()+5,String.valueOf(item.GetQuestioncount()).length()+5+String.valueOf(length).length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
						lstItem.sDetail = style;
						lstItem.sCategory = item.GetCategory();
						lstItem.sDesc = item.GetDesc();
						lstItem.sDate = item.GetPubdate();
						lstItem.sTotal = item.GetQuestioncount();
						lstItem.sUsercompletecount = item.GetUsercompletecount();
						lstItem.sCompleteCount = item.GetQuestioncount() - item.GetUncompletecount();
					}
					// When the last count read was 0, the row is discarded and null is returned.
					if(nCount == 0){
						lstItem = null;
					}
					break;

				case R.string.examlist:
					TExamListItem ite = m_pExamList.get(position);
					if (ite != null) {
						lstItem = new TListItem();
						lstItem.sID = ite.GetID();
						lstItem.sTitle = ite.GetTitle();
						lstItem.IsComplete = ite.GetIsComplete();
						lstItem.sIndex = ite.GetCurrIndex();
						lstItem.sCategory = ite.GetCategory();
						lstItem.sDesc = ite.GetDesc();
						lstItem.sDate = ite.GetPubdate();
						lstItem.sCompleteCount = ite.GetRequirecount();
						lstItem.sUsercompletecount = ite.GetUsercompletecount();
						lstItem.sTotal = ite.GetQuestioncount();
						lstItem.sTotalCredit = ite.GetFullmark();
						lstItem.sPassCredit = ite.GetPassmark();
						lstItem.sTime = ite.GetDuration();
						lstItem.IsComplete = ite.GetIsComplete();
						lstItem.sRankurl = ite.GetRankurl();
						// Completed exams show their score and completion time; an empty
						// completion time is shown as "just now".
						if(lstItem.IsComplete){
							int scores = ite.GetTestscores();
							String string1 = "";
							if(ite.GetCompletetime().equals("")){
								string1 = ", " +getString(R.string.exam_examlist_detail3)+" "+getString(R.string.examjustnow);	
							}else{
								string1 = ", "+getString(R.string.exam_examlist_detail3)+" "+ite.GetCompletetime();
							}
							SpannableStringBuilder style;
							// A score of -1 shows the not-yet-audited text, colored from index 0
							// over its full length.
							if (scores == -1)
							{
								String myScores = getString(R.string.no_audit_exam);
								style = new SpannableStringBuilder(String.format(getString(R.string.exam_examlist_detail12),myScores)+string1);
								style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.course_seria)),0,myScores.length() + 0,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							else
							{
								style = new SpannableStringBuilder(String.format(getString(R.string.exam_examlist_detail2),scores)+string1);
								// Colors the score digits starting at index 2; for example, a
								// score of 85 colors the range [2, 4).
								style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.course_seria)),2,String.valueOf(scores).length()+2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
							lstItem.sDetail = style;
						}else{
							// Incomplete exams show the required count and the finished count
							// (required minus uncompleted). Example: required 10, uncompleted 3,
							// finished 7; the span runs from 2+5=7 to 8.
							SpannableStringBuilder style = new SpannableStringBuilder(String.format(getString(R.string.exam_examlist_detail1),ite.GetRequirecount(),ite.GetRequirecount() - ite.GetUncompletecount()));
							int totlrlength = String.valueOf(ite.GetRequirecount()).length();
							int finishlength = String.valueOf(ite.GetRequirecount() - ite.GetUncompletecount()).length();
							style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.course_seria)),totlrlength+5,totlrlength+5+finishlength,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							lstItem.sDetail = style;
						}
					}
					if(nCount == 0){
						lstItem = null;
					}
					break;

				default:	
					break;
				}

				return lstItem;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}		
			
		}
		@Override
		public void OnUpdateDataProgress(int nPercent) {
			
		}
		@Override
		public void OnUpdateDataFinish(int Result) {
			// Ends the wait indicator started by onSelected or onFragmentResult. Views are touched
			// only while the view still exists.
			cancelWait();
			if (getView() != null){
				mEAdapter.notifyDataSetChanged();
				if (mlistView != null)
					mlistView.onRefreshComplete();
				mlistView.setDividerHeight(1);
				// Results 0 and 4 are handled as success: the empty hint is hidden and shown again
				// only if the model's list is empty.
				if (Result == 0
						|| Result == 4) {
					image.setVisibility(View.GONE);

					switch (mType) {

					case R.string.exercisecategory:
						if (m_Exercise.size() == 0){
							image.setVisibility(View.VISIBLE);
						}
						break;

					case R.string.examlist:
						if (m_pExamList.size() == 0){
							image.setVisibility(View.VISIBLE);
						}						
						break;

					default:
						Toast.makeText(getActivity(), "check wrong", Toast.LENGTH_SHORT).show();
						break;
					}					
				} else if (Result == 8) {
					Toast.makeText(getActivity(),
							String.format(getString(R.string.notsupportoffline), getString(R.string.examcenter)), Toast.LENGTH_SHORT)
							.show();		
					image.setVisibility(View.VISIBLE);
				}	
				else{
					// For any other result, the hint is shown only when the adapter has no rows; a
					// count of -1 also counts as none.
					if (mEAdapter != null && mEAdapter.getCount() <= 0)
						image.setVisibility(View.VISIBLE);
				}	
			}
		}
		
		@Override
		public void onRefresh() {
			LoadData(true);		
		}
		
		/**
		 * Flat row data built from either a TExerciseListItem or a TExamListItem. IsComplete, the
		 * credits, sTime and sRankurl are filled only for exams. sDetail holds the colored detail
		 * text.
		 */
		private static class TListItem {
			public String sID;
			public String sTitle;
			public String sCategory;
			public String sDesc;			
			public String sDate;						
			public boolean IsComplete = false;
			public int sUsercompletecount;
			public int sCompleteCount;
			public int sTotal;
			public int  sTotalCredit;
			public int  sPassCredit;
			public int  sTime;
			public String sRankurl;
			public SpannableStringBuilder sDetail;
			public int sIndex;
		}

		@Override
		protected void onSelected() {
			if(image != null)
				image.setVisibility(View.GONE);
			if(mEAdapter != null && mEAdapter.getCount() <=0){
				LoadData(true);	
				startWait();	
			}
			
		}

		@Override
		public void onFragmentResult(int requestCode, int resultCode, Intent data) {
			// Result code 1 from the dialog posts a reload to the list view's message queue and
			// shows the wait indicator at once.
			if (resultCode == 1) {
				mlistView.post(new Runnable() {
					@Override
					public void run() {
						LoadData(true);
					}
				});
				startWait();
			}
		}
	}

	/**
	 * Tab order follows ids: exam list first, exercises second. Each id is both the tab title and
	 * the inner page's type.
	 */
	private class MyAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
		private int[] ids = {R.string.examlist, R.string.exercisecategory};

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		private Fragment newItem(int position) {
			Fragment fg = CMEaxmCenterInnerFragment.newInstance(CMExamCenterFragment.this, ids[position]);
			return fg;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(ids[position]);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f;
			// Returns the cached page when there is one; onPageSelected calls getItem directly,
			// and without the cache each call would create a new fragment.
			if (mFragments.size() > position) {
				f = mFragments.get(position);
				if (f != null) {
					return f;
				}
			}

			// Pads the cache with nulls up to position. Example: the first request for position 1
			// on an empty cache adds two nulls, then stores the new page at index 1.
			while (mFragments.size() <= position) {
				mFragments.add(null);
			}
			f = newItem(position);
			mFragments.set(position, f);

			return f;
		}

		@Override
		public int getCount() {
			return ids.length;
		}
	}

	static class ViewFirstLoading {
    	ProgressBar pbar;
    	TextView txt;
    }
}
