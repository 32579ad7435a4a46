/*
 * Shows a paged list of questions and answers, built from the "type" and optional "category"
 * arguments that newInstance stores. onActivityCreated reads those arguments, sets up the title
 * bar, the popup menus and the pager. MyAdapter supplies one page, or three for TYPE_MY, and each
 * page is a CMQAListInnerFragment. Each page owns a CMQAList handler and a QAAdapter. The adapter
 * picks its request from the parent's mType, mCategory and cmqaCategoryId, which it reads through
 * mParent. The category popup and the ask-question result change those parent fields and then
 * reload the current page.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMQACategory;
import com.soldenor.mlplayer.business.CMQAList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.mlplayer.ui.ListViewCustom;
import com.soldenor.mlplayer.ui.PagerSlidingTabStrip;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

import java.util.ArrayList;
import java.util.List;

public class CMQAListFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
	/**
	 * LoadData switches on these values; the category popup moves mType between TYPE_ALL and
	 * TYPE_QUESTIONBYCATEGORY at runtime.
	 */
	public static final int TYPE_ALL = 0;
	public static final int TYPE_MY = 1;
	public static final int TYPE_CATEGORY = 2;
	public static final int TYPE_QUESTIONBYCATEGORY = 3;
	
	private PagerSlidingTabStrip rbgTab = null;
	/**
	 * Index of the page in view; reset to 0 whenever the view is created or destroyed.
	 */
	private int mCurCheckPosition = 0;
	private int mType = TYPE_ALL;
	/**
	 * Filled from the arguments only for TYPE_CATEGORY, where LoadData passes it to GetByCategory.
	 */
	private String mCategory = new String();
	private MyAdapter mAdapter = null;
	private ViewPagerCustom mViewPager = null;
	/**
	 * Shared singleton from GetInstance, assigned only in the TYPE_ALL branch; the title click and
	 * initpopMenu that use it are also set up only there.
	 */
	private CMQACategory cmqaCategory;
	
	/**
	 * Null means "all categories"; otherwise it holds the ID of the top category picked in the
	 * popup, used by TYPE_QUESTIONBYCATEGORY.
	 */
	private String cmqaCategoryId;
	/**
	 * The "category" key is left out when sCategory is null or empty, so a later
	 * getString("category") returns null.
	 */
	public static CMQAListFragment newInstance(int nType, String sCategory){
		CMQAListFragment f = new CMQAListFragment();

		Bundle bd = new Bundle();
		bd.putInt("type", nType);
		if(sCategory != null && sCategory.length() > 0)
			bd.putString("category", sCategory);
		f.setArguments(bd);
		
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created with the child fragment manager in onCreate, so the adapter and its cached pages
		// outlive a view rebuild while this fragment lives.
		mAdapter = new MyAdapter(getChildFragmentManager());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.qalist, container, false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rbgTab = (PagerSlidingTabStrip)getView().findViewById(R.id.tab_bar);
		mViewPager = (ViewPagerCustom)getView().findViewById(R.id.contentViewPagerQA);
		mViewPager.setOnPageChangeListener(this);
		mCurCheckPosition = 0;
		
		Bundle bd = getArguments();
		// Inside CMMainUI the left button toggles the side menu; in any other host it acts as
		// back.
		if (getActivity() instanceof CMMainUI) {
			setLeftNaviImg(R.drawable.top_button_menu);
			setLeftOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				((CMMainUI)getActivity()).toggleLeftView();
				}
			});
		} else {
			setLeftBack();
		}
		
		// With no arguments the pager gets no adapter and no page is loaded.
		if (bd != null) {
			mType = bd.getInt("type");

			if (mType == TYPE_ALL) {
				setTitle(R.string.allquestion);
				// 设置一个可点击的图片
				setTitleDrawable(R.drawable.qa_spread);
				setTitleOnclickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A title tap retries the category request only when nothing is cached and
						// no request is running.
						if (cmqaCategory.GetItemCount() == 0
								&& !cmqaCategory.IsRunning()) {
							cmqaCategory.Cancel();
							cmqaCategory.UpdateData();
						}
						// Swapped back to qa_spread by the dismiss listener set in initpopMenu.
						setTitleDrawable(R.drawable.qa_shrink);
						showPopCenter();

					}
				});
				
				setRightNaviImg(R.drawable.qa_title_right);
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				// The menu view and popup are made once and reused; alpha 230 of 255 leaves the
				// background slightly see-through.
				final View view = inflater.inflate(R.layout.pop_qa_right, null);
				view.getBackground().setAlpha(230);
				final PopupWindow mPopMenu = new PopupWindow(view,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				mPopMenu.setOutsideTouchable(true);
				mPopMenu.setFocusable(true);
				// A background drawable, together with outside-touchable, lets a touch outside the
				// popup dismiss it.
				mPopMenu.setBackgroundDrawable(new ColorDrawable(0));
				setRightOnClick(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The right button toggles the menu; its three button listeners are
							// set again each time it opens.
							if(mPopMenu.isShowing()){
								mPopMenu.dismiss();
							}else{
								mPopMenu.showAsDropDown(v, 0, 15);
								mPopMenu.update();
								Button qAsk = (Button) view.findViewById(R.id.qaask);
								qAsk.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										mPopMenu.dismiss();
										CMGeneral genral=new CMGeneral();
										// Asking is refused offline with a toast; otherwise the
										// ask dialog opens with request code 3, and its result
										// goes to the current page's onFragmentResult.
										if (genral.IsOffline()) {
											Toast.makeText(getActivity(), String.format(getString(R.string.notsupportoffline),getString(R.string.quesqa)), Toast.LENGTH_SHORT).show();
										}else{
											BaseFragment fragment = CMQAAskFragment.newInstance();
											// getItem returns the cached page, so the listener is
											// the same instance the pager shows.
											CMQAListInnerFragment listener=(CMQAListInnerFragment)mAdapter.getItem(mCurCheckPosition);
											((BaseActivity)getActivity()).startDialogFragmentForResult(fragment, 3, listener);	
										}
									}
								});
								
								Button qMy = (Button) view.findViewById(R.id.qamy);
								qMy.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										mPopMenu.dismiss();
										// "My" questions open as a new instance of this fragment
										// in TYPE_MY.
										BaseFragment fragment = CMQAListFragment.newInstance(TYPE_MY,null);
										((BaseActivity)getActivity()).PushFragmentToDetails(fragment);						
									}
								});
								
								Button qSearch= (Button) view.findViewById(R.id.qasearch);
								qSearch.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										mPopMenu.dismiss();
										CMSearchFragment fragment=CMSearchFragment.newInstance(3);
										((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
										
									}
								});
			            	
							}
						}
					});
				// The tab strip is hidden because this mode has a single page.
				rbgTab.setVisibility(View.GONE);
				cmqaCategory = CMQACategory.GetInstance();
				// On result 0 the popup is rebuilt as "all" followed by the top-category titles,
				// so popup position p maps to top item p - 1.
				cmqaCategory.SetListener(new IMCommon.IMUpdateDataListener() {

					@Override
					public void OnUpdateDataFinish(int Result) {
						// The callback may arrive after the view is gone; nothing is updated then.
						if(getView() != null)
						{
							if (Result == 0) {
								List<String> list = new ArrayList<String>();
								list.add(getResources().getString(R.string.allseletor));
								for (int i = 0; i < cmqaCategory
										.TopItemCount(); i++) {
									list.add(cmqaCategory.GetTopItem(i).GetCategoryTitle().toString().trim());
								}
								updatePopCenter(list);
							}
						}
						
					}

					@Override
					public void OnUpdateDataProgress(int nPercent) {

					}
				});
				// The category request runs only when the singleton has no items; initpopMenu
				// fills the popup from the cache now, and the listener refills it when data
				// arrives.
				if (cmqaCategory.GetItemCount() == 0)
					cmqaCategory.UpdateData();
				initpopMenu();
			} else if (mType == TYPE_MY) {
				setTitle(R.string.myqa);
				setRightNaviNone();
				rbgTab.setVisibility(View.VISIBLE);
				// TYPE_MY shows the strip over three pages.
				rbgTab.setIndicatorColor(getResources().getColor(R.color.title_bg));
			} else if (mType == TYPE_CATEGORY) {
				// TYPE_CATEGORY only stores the category; this branch sets no title or right
				// button.
				mCategory = bd.getString("category");
			}
			mViewPager.setAdapter(mAdapter);
			// Setting the page that is already current does not fire onPageSelected, so page 0 is
			// selected by hand to start its load.
			mViewPager.setCurrentItem(mCurCheckPosition);
			if (mCurCheckPosition == 0)
				onPageSelected(mCurCheckPosition);
			// The tab strip is bound after the adapter is set so it can read the page count and
			// titles.
			rbgTab.setViewPager(mViewPager);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter is detached from the pager. The category request is cancelled and its
		// listener cleared, so the shared singleton does not call back into a destroyed view.
		mCurCheckPosition = 0;
		if(mViewPager != null) {
			mViewPager.setAdapter(null);
			mViewPager = null;
		}
		
		if(cmqaCategory != null) {
			cmqaCategory.Cancel();
			cmqaCategory.SetListener(null);
		}
			
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	private RadioGroup.OnCheckedChangeListener mTabBarCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(mAdapter != null) {
				mCurCheckPosition = group.indexOfChild(group.findViewById(checkedId));
				mViewPager.setCurrentItem(mCurCheckPosition);
			}
		}
	};
	
	
	/**
	 * Caches pages by position in mFragments so that repeated getItem calls return the same page
	 * instance.
	 */
	private class MyAdapter extends FragmentPagerAdapter {
		public ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
		private int [] ids = {
				R.string.quesqa,
				R.string.answqa,
				R.string.pvqa
			};
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}
		
		private Fragment newItem(int position){
			Fragment fg = new CMQAListInnerFragment(CMQAListFragment.this,position);
			return fg;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are shown only in TYPE_MY; the order matches mPosition 0, 1, 2, which
			// LoadData maps to my questions, my answers and my attention list.
			return mType != TYPE_MY ? "" : getString(ids[position]);
		};
		
		@Override
		public Fragment getItem(int position) {
			Fragment f;
			// Example: with an empty list and position 2, three nulls are added, a page is made
			// and stored at index 2; a later call for 2 returns that same page.
			if(mFragments.size() > position){
				f = mFragments.get(position);
				if(f != null) return f;
			}
			
			while(mFragments.size() <= position){
				mFragments.add(null);
			}
			
			f = newItem(position);
			mFragments.set(position, f);
			return f;
		}

		@Override
		public int getCount() {
			// The count is 3 only for TYPE_MY; both TYPE_ALL and TYPE_QUESTIONBYCATEGORY use 1, so
			// switching between them through the popup keeps the count.
			return mType == TYPE_MY ? 3 : 1;
		}

	}
	
	/**
	 * Row view cache stored as the row's tag; getView recognises it by its class simple name.
	 */
	static class ViewHolder {
		ImageView leftimage;
		ImageView qaimage;
		TextView name;
		TextView question;
		TextView pv;
		TextView answer;
		TextView value;
		TextView pubdate;
		TextView resolve;
		View view;
		TextView category;
	}
	
	/**
	 * One pager page. mPosition selects which "my" list is loaded in TYPE_MY, and mParent gives
	 * access to the parent's type and filters.
	 */
	public static class CMQAListInnerFragment extends PageFragment implements ListViewCustom.OnRefreshListener, BaseActivity.OnFragmentResultListener {
		private ListViewCustom mlistView = null;
		private CMQAList mContenthandler = null;
		public QAAdapter mAdapter = null;
		int mPosition = 0 ;
		private boolean mNeedLoad = false;

		private TextView	mImage = null;
		
		/**
		 * The framework needs a public no-argument constructor to re-create fragments; this one
		 * leaves mPosition at 0 and sets no parent.
		 */
		public CMQAListInnerFragment(){
			
		}
	
		public CMQAListInnerFragment(BaseFragment parent,int position){
			super(parent);
			this.mPosition = position;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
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
			// Stops a pending request whose answer would target the list being torn down.
			if(mContenthandler != null)
				mContenthandler.Cancel(); 
			mlistView.setAdapter(null) ;
			mlistView = null;
		}
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			mImage = (TextView)getView().findViewById(R.id.browser_nullp);
			mlistView = (ListViewCustom)getView().findViewById(R.id.list);
			// Handler and adapter are created only when missing, so their data survives a view
			// rebuild and is attached to the new list.
			if (mContenthandler == null )
				mContenthandler = new CMQAList();

			if (mAdapter == null)
				mAdapter = new QAAdapter(getActivity()) ;
			mlistView.setAdapter(mAdapter) ;
			mlistView.setonRefreshListener(this);
			mlistView.setOnItemClickListener(mClicklistener);
			mlistView.requestFocus();
			
		}
		
		@Override
		public void onPause() {
			super.onPause();
			if(mContenthandler != null) {
				mContenthandler.Cancel();
				cancelWait();
				// The cancelled page never answers, so the list may ask for it again.
				mAdapter.mbLoading = false;
			}
		}
		
		@Override
		public void onResume() {
			// The adapter is registered as the handler's listener again on every resume, before
			// super.onResume, and the list is redrawn.
			if (mContenthandler != null){
				mContenthandler.SetListener(mAdapter,null,null);
				mAdapter.notifyDataSetChanged();
			}
			super.onResume();
			
		}
		
		@Override
		public void onFragmentResult(int requestCode, int resultCode, Intent data) 
		{
			// Code 1 (detail screen) reloads whatever the result. Code 3 (ask) reloads only on
			// RESULT_OK, and switches the parent back to all questions first if another type was
			// shown.
			if (requestCode == 1) 
			{
				mAdapter.LoadData(false);
			}else if(requestCode == 3){
				if (resultCode == Activity.RESULT_OK) {
					if(((CMQAListFragment) mParent).mType != TYPE_ALL)
					{
						((CMQAListFragment) mParent).setTitle(R.string.allquestion);
						((CMQAListFragment) mParent).mType=TYPE_ALL;
						((CMQAListFragment) mParent).cmqaCategoryId = null;
					}
					mAdapter.LoadData(false);
				}
			}
		}
		
		@Override
		public void onRefresh() {
			// Pull-to-refresh cancels any running request and reloads with bRefresh true, so no
			// wait dialog is shown.
			if (mContenthandler != null)
				mContenthandler.Cancel();
			mAdapter.LoadData(true);
		}
		
		@Override
		public void onSelected()
		{
			// Page 2 reloads every time it is selected; other pages load only when empty, for
			// example when getCount() is 0.
			mNeedLoad = true;
			if (mPosition == 2 && mAdapter != null)
				mAdapter.LoadData(false);
			else if(mAdapter != null && mAdapter.getCount() <= 0 )
			{
				mAdapter.LoadData(false);
			}
		}

		
		private AdapterView.OnItemClickListener mClicklistener = new AdapterView.OnItemClickListener() {
			// Clicks are ignored while a request runs. The item's fields go to the detail screen
			// in a bundle (it follows the question with a list of its own), and the handler is
			// published through CMGlobal. Request code 1 brings a reload through onFragmentResult.
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long id) {
				if (mAdapter != null && mContenthandler != null && !mAdapter.mbLoading) {
					String icon = new String();
					int nId = 0;
					int count = 0;
					int value = 0;
					int attention = 0;
	              	String name = new String();
	              	String question = new String();
	              	String pubdate = new String();
	              	String questionbyid = new String();
	              	String questionbyusername = new String();
	              	String qCategory = new String();
	              	String qaimage = new String();
	              	String qaimagetwo = new String();
	              	// The footer row's getItem is null, so a click on it opens nothing.
	              	TQAItem item = (TQAItem)mlistView.getAdapter().getItem(position);
	              	if (item == null)
	              		return;
	              	icon = item.GetQuestioner_icon();
	              	qaimage = item.GetThumburl();
	              	qaimagetwo = item.GetPic_url();
	              	nId = item.GetPV();
	              	questionbyid = item.GetID();
	              	questionbyusername = item.GetQuestioner_username();
	              	name = item.GetQuestioner_fullname();
	              	question = item.GetQuestion();
	              	count = item.GetAnswercount();
	              	value = item.GetValue();
	              	pubdate = item.GetPubdate();
	              	attention = item.GetAttention();
	              	qCategory = item.GetQcategorytitle();

	              	Bundle bd = new Bundle();
	              	bd.putString("qaimage", qaimage);
	              	bd.putString("qaimagetwo", qaimagetwo);
	              	bd.putString("questionid",questionbyid);
	              	bd.putString("questioner",questionbyusername);
	        		bd.putString("icon", icon);
	        		bd.putString("name", name);
	        		bd.putString("question",question);
	        		bd.putInt("pv", nId);
	        		bd.putInt("count", count);
	        		bd.putInt("value",value);
	        		bd.putString("pubdate",pubdate);
	        		bd.putInt("attention", attention);
	        		bd.putString("category",qCategory);
	        		CMGlobal.getInstance().mQAList = mContenthandler;
					BaseFragment fragment = CMQDetailFragment.newInstance(bd);
					((BaseActivity)getActivity()).startDialogFragmentForResult(fragment, 1, CMQAListInnerFragment.this);
				}
			}
		};
		
		
		/**
		 * Adapter over the handler's items plus one footer row from MoreAdapter while more data
		 * exists or a load runs; it also receives the handler's completion callbacks.
		 */
		public class QAAdapter extends MoreAdapter implements IMCommon.IMUpdateDataListener {

			public QAAdapter(Context c) {
				super();
				this.mInflater = LayoutInflater.from(c);
			}

			@Override
			public int getCount() {

				// Example: 10 loaded items and the handler not at its end give 11; with no handler
				// the count is 0.
				int size = 0;
				if(mContenthandler == null)
					size = 0;
				else
				{
					size = mContenthandler.size();
					if(hasMoredata() || mbLoading)
					{
						size ++;
					}
				}

				return size;
			}

			@Override
			public Object getItem(int position) {
				// Returns null for the footer: when loading with only that row, or at the last
				// position while more data exists. Example: 10 items plus more gives null at
				// position 10.
				if(mContenthandler != null && !(mbLoading && getCount() == 1) && !(hasMoredata() && position == getCount() - 1)) {
					return mContenthandler.get(position) ;
				}
				
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
			
			
			@Override
			public boolean hasMoredata() {

				// More data is reported whenever the handler is not at its end.
				if (mContenthandler.IsEnd()) {
					return false;
				} else {
					return true;
				}
			}

			@Override
			public void RequestMore() {
				// mbLoading turns on only if the handler accepts the request; the redraw then
				// shows the footer state.
				if (hasMoredata()) {
					if (mContenthandler.RequestMore()) {
						mbLoading = true;
					}
					this.notifyDataSetChanged();
				}
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
			    ViewHolder holder = null;
			    Object obj = null;
			    if (convertView != null)
			    	obj = convertView.getTag();
			    String tag = new String();
			    if (obj != null)
			    	tag = obj.getClass().getSimpleName();
			    
			    View v = null;
			    // The footer comes from MoreAdapter except at position 0. With no items and more
			    // data the count is 1, so row 0 takes the else branch, getItem(0) returns null,
			    // and the row is hidden.
			    if((hasMoredata() && position == getCount() - 1 && position != 0) || (mbLoading && getCount() == 1))
			    	v = super.getView(position, convertView, parent);
			    else {
				    // A recycled view is reused only if its tag is a ViewHolder; footer views from
				    // MoreAdapter may carry another tag.
				    if(convertView != null && tag.equalsIgnoreCase("ViewHolder")){
						holder = (ViewHolder) convertView.getTag();
			    	}else{
			    		convertView = mInflater.inflate(R.layout.listitem_qalist, null);
						holder = new ViewHolder();
						holder.leftimage = (ImageView) convertView.findViewById(R.id.leftimage);
						holder.qaimage=(ImageView) convertView.findViewById(R.id.qaimage);
						holder.name = (TextView) convertView.findViewById(R.id.name);
						holder.question = (TextView) convertView.findViewById(R.id.question);
						holder.pv = (TextView) convertView.findViewById(R.id.pv);
						holder.answer = (TextView) convertView.findViewById(R.id.answer);
						holder.value = (TextView) convertView.findViewById(R.id.value);
						holder.pubdate = (TextView) convertView.findViewById(R.id.pubdate);
						holder.resolve = (TextView) convertView.findViewById(R.id.resolve);
						holder.view=convertView.findViewById(R.id.vsolve);
						holder.category = (TextView)convertView.findViewById(R.id.qacategorytext);
						convertView.setTag(holder);
			    	}
				
					final TQAItem item = (TQAItem)getItem(position);
					
					// A null item hides the row and removes dividers; OnUpdateDataFinish sets the
					// divider back to 1.
					if (item == null) {
						convertView.setVisibility(View.GONE) ;
						mlistView.setDividerHeight(0);
					} else {
						convertView.setVisibility(View.VISIBLE);
					 	holder.category.setText(item.GetQcategorytitle());
						// The thumbnail shows only for a non-empty URL; tapping it opens the full
						// picture URL, not the thumbnail.
						if(item.GetThumburl()!=null&&!item.GetThumburl().equals("")){
							holder.qaimage.setVisibility(View.VISIBLE);
							WebImageCache.getInstance().loadBitmap(holder.qaimage,item.GetThumburl(),0);
						}else{
							holder.qaimage.setVisibility(View.GONE);
						}
						
						holder.qaimage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {								
								BaseFragment fragment = CMQdeletImageFragement.newInstance(item.GetPic_url(),null);
								((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
							}
						});
						 
						if(item.GetIsresolved()){
							  holder.view.setVisibility(View.VISIBLE); 
							  holder.resolve.setVisibility(View.VISIBLE);
							  holder.resolve.setText(getString(R.string.qaresolved));
						 }else{
							 holder.view.setVisibility(View.GONE);
							 holder.resolve.setVisibility(View.GONE);
						 }

						 
						 if(item!=null){
							 WebImageCache.getInstance().loadBitmap(holder.leftimage, item.GetQuestioner_icon(), R.drawable.default_user);
							 holder.name.setText(item.GetQuestioner_fullname());
							 holder.question.setText(item.GetQuestion());
							 String s=new String();
							 s=getString(R.string.qapv);
							 // Builds text such as the view label, a space, then the count.
							 s=s.concat(" "+item.GetPV());
							 holder.pv.setText(s);
							 s=getString(R.string.answerda);
							 s=s.concat(" "+item.GetAnswercount());
							 holder.answer.setText(s);
							 // The value badge shows only for values above 0.
							 if(item.GetValue()>0){
								 s=String.valueOf(item.GetValue());
								 holder.value.setVisibility(View.VISIBLE);
								 holder.value.setText(s);
							 }else{
								 holder.value.setVisibility(View.GONE);
							 }
							 holder.pubdate.setText(item.GetPubdate());
					 } 
					}
					v = convertView;
					
				
			    }
				return v;
			}

			@Override
			public void OnUpdateDataProgress(int nPercent) {

			}

			@Override
			public void OnUpdateDataFinish(int Result) {
				// The wait dialog is closed even when the view is gone; the list state is updated
				// only while the view exists.
				cancelWait();
				if(CMQAListInnerFragment.this.getView() != null)
				{
					mbLoading = false;
					if (mlistView != null) {
						mlistView.setDividerHeight(1);
						mlistView.onRefreshComplete();
					}
					
					notifyDataSetChanged();
					mImage.setVisibility(View.GONE);
					// Any result other than 0 or 4 shows a failure toast and the empty marker when
					// no rows exist. Result 4 always shows the empty marker, even when rows exist.
					if (Result != 0
							&& Result != 4) {
						// 弹出提示，服务器访问不成功
						Toast.makeText(mInflater.getContext(), mInflater.getContext().getString(R.string.category_fail), Toast.LENGTH_SHORT).show();
						if(mAdapter != null) {
							if (mAdapter.getCount() <= 0) {
								mImage.setVisibility(View.VISIBLE);
							}
						}
					} else {
						if (mAdapter != null) {
							if (mAdapter.getCount() <= 0) {
								mImage.setVisibility(View.VISIBLE);
							}
						}
						if (Result == 4) {
							mImage.setVisibility(View.VISIBLE);
						}
					}
				}
				
			}
			
			/**
			 * Creates the handler with this adapter as listener if needed and shows a wait dialog
			 * unless refreshing. It then starts the request chosen by the parent's current mType,
			 * and by mPosition in TYPE_MY, where positions other than 0 to 2 start nothing.
			 */
			public void LoadData(boolean bRefresh)
			{
				if (mContenthandler == null){
					mContenthandler = new CMQAList();
					mContenthandler.SetListener(this, null, null);
				}
				if(!bRefresh)
					startWait();
				switch(((CMQAListFragment) mParent).mType)
				{
				case TYPE_ALL:
					mContenthandler.GetHot();
					break;
				case TYPE_MY:
					if (mPosition == 0)
						mContenthandler.GetMyQuestion();
					else if (mPosition == 1)
						mContenthandler.GetMyAnswer();
					else if (mPosition == 2)
						mContenthandler.GetMyAttention();
					break;
				case TYPE_CATEGORY:
					mContenthandler.GetByCategory(((CMQAListFragment) mParent).mCategory);
					break;
				case TYPE_QUESTIONBYCATEGORY:
					mContenthandler.GetAllQAByCategoryId(((CMQAListFragment) mParent).cmqaCategoryId);
					break;
				default:
					break;
				}
				this.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		 // Records the page and calls onSelected only in single-page mode or for page 2; the
		 // cached page from getItem is the one the pager shows.
		 mCurCheckPosition = position;
		 PageFragment fg = (PageFragment)mAdapter.getItem(mCurCheckPosition);
		 if(mAdapter.getCount() == 1 || position == 2)
			 fg.onSelected();
			 
	
	}
	
	/**
	 * Fills the popup from whatever the category singleton holds now: entry 0 is "all" and entry p
	 * is top item p - 1.
	 */
	private void initpopMenu() {
		List<String> list = new ArrayList<String>();
		list.add(getResources().getString(R.string.allseletor));
		for (int i = 0; i < cmqaCategory
				.TopItemCount(); i++) {
			list.add(cmqaCategory.GetTopItem(i).GetCategoryTitle().toString().trim());
		}
		updatePopCenter(list);
		setPopCenterOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				setTitleDrawable(R.drawable.qa_spread);
			}
		});
		setPopCenterItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking the selection already active only closes the popup. Example: when
				// cmqaCategoryId equals the ID of top item p - 1, tapping p changes nothing.
				if (cmqaCategoryId == null && position == 0) {
					dismissPopCenter();
					return;
				}
				if (position != 0
						&& cmqaCategoryId != null
						&& cmqaCategoryId.equals(cmqaCategory.GetTopItem(
								position - 1).GetID())) {
					dismissPopCenter();
					return;
				}
				// The title becomes the tapped entry's text; the type and category ID change, and
				// then the current page reloads with a wait dialog.
				ListView mListView = (ListView)parent;
				String qaCategoryName=(String)mListView.getAdapter().getItem(position);      	
				setTitle(qaCategoryName);
				if (position == 0) {
					mType = TYPE_ALL;
					cmqaCategoryId = null;
				} else {
					mType = TYPE_QUESTIONBYCATEGORY;
					cmqaCategoryId = cmqaCategory.GetTopItem(
							position - 1).GetID();
				}
				CMQAListInnerFragment fragment =(CMQAListInnerFragment) mAdapter
						.getItem(mCurCheckPosition);
				fragment.mAdapter.LoadData(false);
				dismissPopCenter();
			}
		});

	}

}
