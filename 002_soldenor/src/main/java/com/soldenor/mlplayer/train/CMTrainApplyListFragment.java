/*
 * Shows training items in a three-page pager, one page per list category, with a RadioGroup tab
 * bar kept in step with the pager. A page change clicks the matching radio child. A radio change
 * moves the pager and first asks the host BaseActivity to pop its fragments. Each page is a
 * CMTrainApplyInnerFragment whose TrainAdapter asks a CMTrainList for data, draws rows plus a
 * load-more footer, and is called back by the list when a load finishes. Tapping an openable row
 * opens a detail dialog whose OK result removes that row from the list.
 */
package com.soldenor.mlplayer.train;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMSearchFragment;
import com.soldenor.mlplayer.MoreAdapter;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.business.CMTrainList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TTrainItemList;
import com.soldenor.mlplayer.ui.ListViewCustom;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

import java.util.ArrayList;

public class CMTrainApplyListFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private MyAdapter mAdapter = null;
	private ViewPagerCustom mViewPager = null;
	private RadioGroup rbgTab;
	/**
	 * Page index shared by the pager and the radio tabs; it starts at 1, so the second page is
	 * shown first.
	 */
	private int mCurCheckPosition = 1;
	private PopupWindow mPopMenu = null;

	public static CMTrainApplyListFragment newInstance() {
		final CMTrainApplyListFragment fragment = new CMTrainApplyListFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built once per fragment instance on the child fragment manager, so the cached pages
		// outlive a destroyed and recreated view.
		mAdapter = new MyAdapter(getChildFragmentManager());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.training, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.training);
		setLeftBack();
		// 搜索
		setRightNaviImg(R.drawable.top_button_search);
		setRightOnClick(mSearchListener);
		rbgTab = (RadioGroup) getView().findViewById(R.id.radiogroup);
		mViewPager = (ViewPagerCustom) getView().findViewById(R.id.contentViewPager);
		mViewPager.setOnPageChangeListener(this);
		rbgTab.setOnCheckedChangeListener(mCheckedChangeListener);
		mViewPager.setAdapter(mAdapter);
		// If the target page is already current, setCurrentItem reports no selection, so position
		// 0 gets its onPageSelected call by hand below.
		mViewPager.setCurrentItem(mCurCheckPosition);
		if (mCurCheckPosition == 0)
			this.onPageSelected(mCurCheckPosition);
		if (rbgTab.getVisibility() == View.VISIBLE) {
			// 让RadioGroup失去响应
			int old = rbgTab.getDescendantFocusability();
			rbgTab.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			// Radio children are indexed like pages 0 to 2; the click checks the tab and so fires
			// mCheckedChangeListener.
			rbgTab.getChildAt(mCurCheckPosition).performClick();
			rbgTab.setDescendantFocusability(old);
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mViewPager != null) {
			// Detaches the adapter from the dying view only; mAdapter keeps its fragment cache for
			// the next view.
			mViewPager.setAdapter(null);
			mViewPager = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
	}

	private View.OnClickListener mSearchListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The host activity must be a BaseActivity, or this cast throws.
			final CMSearchFragment fragment = CMSearchFragment.newInstance(4);
			((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
		}
	};

	/**
	 * Caches each page fragment by position so repeated getItem calls return the same instance.
	 */
	private class MyAdapter extends FragmentPagerAdapter {
		public ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Must not exceed the three entries in the inner fragment's flags array, which each
			// page's index selects from.
			return 3;
		}

		private Fragment newItem(int position) {
			CMTrainApplyInnerFragment fg = CMTrainApplyInnerFragment.newInstance();
			Bundle bd = new Bundle();
			// The inner fragment reads this as its index into flags.
			bd.putInt("index", position);
			fg.setArguments(bd);
			return fg;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f;

			// 如果已经存在了，就返回原来的
			if (mFragments.size() > position) {
				f = mFragments.get(position);
				if (f != null)
					return f;
			}

			// 新创建一个，放进去，以后下次要用
			while (mFragments.size() <= position)
				mFragments.add(null);
			// Example: getItem(2) on an empty cache pads it to [null, null, null] and stores the
			// new page in slot 2; a later getItem(0) finds null and creates page 0.
			f = newItem(position);

			mFragments.set(position, f);
			return f;
		}
	}

	public static class CMTrainApplyInnerFragment extends PageFragment implements BaseActivity.OnFragmentResultListener {

		/**
		 * Indexed by the page index: page 0 loads train_noapply, page 1 train_apply, page 2
		 * train_over.
		 */
		private String[] flags = new String[] { "train_noapply", "train_apply",
				"train_over" };
		private ListViewCustom mlistView = null;
		private TrainAdapter mInnerAdapter = null;
		private int index;
		private CMTrainList mList = new CMTrainList();
		public boolean ISCLASSIFY = false;
		private String flag;

		public static CMTrainApplyInnerFragment newInstance() {
			final CMTrainApplyInnerFragment fragment = new CMTrainApplyInnerFragment();
			return fragment;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle bd = getArguments();
			if (bd != null) {
				index = bd.getInt("index");
				flag = bd.getString("flag");
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.list, container, false);

			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			mlistView = (ListViewCustom) getView().findViewById(R.id.list);

			// The adapter is kept across view recreation and is only dropped in onDestroy.
			if (mInnerAdapter == null) {
				mInnerAdapter = new TrainAdapter(getActivity());
			}
			mlistView.setAdapter(mInnerAdapter);
			// Registers the adapter as the list's update listener, so finished loads arrive in
			// OnUpdateDataFinish.
			mList.SetListener(mInnerAdapter);
			mlistView.setDivider(null);
			mlistView.setonRefreshListener(mInnerAdapter);

			mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {

					if (mInnerAdapter != null) {
						// TrainAdapter returns the position as its id, so asking the list's own
						// adapter gives the data index even when the list wraps TrainAdapter with
						// header rows.
						int indexOfItem = (int) mlistView.getAdapter().getItemId(position);
						TTrainItemList item = (TTrainItemList) mInnerAdapter.getItem(indexOfItem);
						// 加载更多行没有数据项
						if (item != null && BaseFragment.isNumeric(item.GetState())) {
							int innerState = Integer.parseInt(item.GetState());
							// Items in states 3, 4 and 5, the checktrain, personsoutoftotals and
							// checktrainnopass labels, do not open a detail page.
							if (innerState != 3 && innerState != 4 && innerState != 5) {
								Bundle args = new Bundle();
								args.putString("trainId", item.GetID());
								args.putString("title", item.GetTitle());
								args.putString("state", item.GetState());
								args.putString("flag", item.GetFlag());
								// The detail page gets the data index, so it can identify the row
								// in its result.
								args.putInt("position", indexOfItem);
								// 房间id，roomjid,roompwd
								args.putString("roomid", item.GetRoomid());
                                args.putString("roomjid", item.GetRoomJid());
                                args.putString("roompwd", item.GetRoompwd());
								CMTrainApplyDetailFragment fragment = CMTrainApplyDetailFragment.newInstance();
								fragment.setArguments(args);
								((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, 1,
										CMTrainApplyInnerFragment.this);
							}
						}

					}

				}
			});
		}

		// 数据请求
		@Override
		protected void onSelected() {
			// getData stores in mbLoading whether GetList started a request; clearing it right
			// after means rows are drawn from mList alone and a repeat getData call is not
			// blocked.
			mInnerAdapter.getData(flags[index]);
			mInnerAdapter.mbLoading = false;
			startWait();
		}

		/**
		 * getView reuses a recycled row only when its tag's simple class name is ViewHolder.
		 */
		class ViewHolder {
			TextView titleup; // 标题
			LinearLayout textContainer; // 纯文本布局
			TextView hold; // 举办单位
			TextView target; // 培训对象
			TextView content; // 培训内容
			TextView category; // 类型
			TextView address; // 培训地址
			TextView date; // 培训日期
			TextView isApplied; // 是否已报名
			TextView title; // 标题
			ImageView imageView; // 图片
		}

		@Override
		public void onFragmentResult(int requestCode, int resultCode, Intent data) {
			if (resultCode == Activity.RESULT_OK) {
				// Only an OK result with an index extra removes an entry; -2 is the default when
				// the extra is absent.
				int index = data.getIntExtra("index", -2);
				if (index != -2) {
					mList.RemoveSignUpSuccessTrain(index);
					mInnerAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if (mInnerAdapter != null) {
				mInnerAdapter = null;
			}
			if (mList != null) {
				mList = null;
			}
		}

		@SuppressLint("ResourceAsColor")
		class TrainAdapter extends MoreAdapter implements ListViewCustom.OnRefreshListener, IMCommon.IMUpdateDataListener {

			public TrainAdapter(Context context) {
				super();
				this.mInflater = LayoutInflater.from(context);
			}

			/**
			 * Runs only when no load is in progress and the flag is non-empty; mList is recreated
			 * if onDestroy cleared it.
			 */
			void getData(String flag) {
				if (!this.mbLoading && !TextUtils.isEmpty(flag)) {
					if (mList == null)
						mList = new CMTrainList();
					this.mbLoading = mList.GetList(flag);
					startWait();
					notifyDataSetChanged();
				}
			}

			// 记得返回不能为空指针，可以为空长度
			@Override
			public int getCount() {
				int size = 0;
				if (mList == null) {
					size = 0;
				} else {
					// Adds one footer row while the list is not at its end; for example 10 items
					// with more pending give 11 rows, and row 10 is the footer.
					size = mList.size() + (hasMoredata() ? 1 : 0);
				}
				return size;
			}

			@Override
			public Object getItem(int position) {
				// Returns null for the footer row and for the single row shown while loading, so
				// click handlers must check for null.
				return (mList == null || (mbLoading && getCount() == 1) || (hasMoredata() && position == getCount() - 1)) ? null
						: mList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Object inConvertView = null;

				if (convertView != null)
					inConvertView = convertView.getTag();

				String checkString = new String();
				if (inConvertView != null)
					checkString = inConvertView.getClass().getSimpleName();

				// Footer and loading rows are drawn by MoreAdapter rather than the training
				// layout.
				if ((hasMoredata() && (position == getCount() - 1)) || (mbLoading && getCount() == 1)) {
					convertView = super.getView(position, convertView, parent);
				} else {
					ViewHolder holder;
					// A recycled footer view carries some other tag or none, so a fresh item view
					// is inflated instead of casting it.
					if (convertView == null || !checkString.equalsIgnoreCase("ViewHolder")) {
						holder = new ViewHolder();
						convertView = mInflater.inflate(R.layout.train_listitem_browser, null);
						holder.address = (TextView) convertView.findViewById(R.id.trainaddress);
						holder.date = (TextView) convertView.findViewById(R.id.traindate);
						holder.title = (TextView) convertView.findViewById(R.id.title);
						holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
						LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
						// Image height is half of CMGlobal.mWidth, multiplied before dividing; a
						// width of 1080 gives 1080 * 144 / 288 = 540.
						layoutParams.height = CMGlobal.mWidth * 144 / 288;
						holder.imageView.setLayoutParams(layoutParams);
						holder.isApplied = (TextView) convertView.findViewById(R.id.isApplied);
						holder.textContainer = (LinearLayout) convertView.findViewById(R.id.ll_text);
						holder.titleup = (TextView) convertView.findViewById(R.id.titleup);
						holder.hold = (TextView) convertView.findViewById(R.id.hold);
						holder.target = (TextView) convertView.findViewById(R.id.target);
						holder.content = (TextView) convertView.findViewById(R.id.content);
						holder.category = (TextView) convertView.findViewById(R.id.category);
						convertView.setTag(holder);
					} else
						holder = (ViewHolder) convertView.getTag();

					TTrainItemList item = mList.get(position);

					int state = 0;

					// A non-numeric state leaves state at 0, which gets the white badge style.
					if (BaseFragment.isNumeric(item.GetState())) {
						state = Integer.parseInt(item.GetState());
					}

					// 如果图文培训没有图片则显示纯文本(信息内容包含主题、举办单位、培训对象、培训内容、类型)
					if (item.GetImage() != null && !"".equals(item.GetImage())) {
						holder.imageView.setVisibility(View.VISIBLE);
						holder.title.setVisibility(View.VISIBLE);
						holder.textContainer.setVisibility(View.GONE);
						WebImageCache.getInstance().loadBitmap(holder.imageView, item.GetImage(), 0);
					} else {
						holder.imageView.setVisibility(View.GONE);
						holder.textContainer.setVisibility(View.VISIBLE);

						holder.titleup.setText(item.GetTitle());
						holder.title.setVisibility(View.GONE);
						holder.hold.setText(String.format(getResources().getString(R.string.hold), item.GetOrganizer()));
						holder.target.setText(String.format(getResources().getString(R.string.traintarget),
								item.GetObject()));
						holder.content.setText(String.format(getResources().getString(R.string.traincontent),
								item.GetCategory()));
						holder.category.setText(String.format(getResources().getString(R.string.traincategory),
								item.GetBusiness()));

					}

					// Only state 1 gets the red badge with white text; every other state uses the
					// white badge with title-coloured text.
					if (state == 1) {
						holder.isApplied.setBackgroundResource(R.drawable.traintext_bg_red);
						holder.isApplied.setTextColor(getResources().getColor(R.color.color_text_white));
					} else {
						holder.isApplied.setBackgroundResource(R.drawable.traintext_bg_white);
						holder.isApplied.setTextColor(getResources().getColor(R.color.title_bg));
					}
					holder.address.setText(String.format(getResources().getString(R.string.trainAdd), item.GetAddress()));
					holder.title.setText(item.GetTitle());
					holder.date.setText(String.format(getResources().getString(R.string.trainDate), item.GetTrainDate()));
					// Numeric states 1 to 6 each map to one label; any other number sets no label
					// text.
					if (BaseFragment.isNumeric(item.GetState()) == true) {
						if (state == 1) {
							holder.isApplied.setText(getString(R.string.opened));
						} else if (state == 2) {
							holder.isApplied.setText(getString(R.string.opensoon));
						} else if (state == 3) {
							holder.isApplied.setText(getString(R.string.checktrain));
						} else if (state == 4) {
							holder.isApplied.setText(getString(R.string.personsoutoftotals));
						} else if (state == 5) {
							holder.isApplied.setText(getString(R.string.checktrainnopass));
						} else if (state == 6) {
							holder.isApplied.setText(getString(R.string.applyover));
						}
					}
				}
				return convertView;
			}

			@Override
			public void OnUpdateDataProgress(int nPercent) {

			}

			@Override
			public void OnUpdateDataFinish(int Result) {
				// A null view means the page's view is gone, so the late callback changes no
				// widgets.
				if (CMTrainApplyInnerFragment.this.getView() != null) {
					cancelWait();
					mbLoading = false;
					mInnerAdapter.notifyDataSetChanged();
					if (mlistView != null) {
						mlistView.onRefreshComplete();
					}
					// Result 0 is silent success, 4 shows the empty-category toast, 3 is silent,
					// and any other value shows the network error toast.
					if (Result == 0 || Result == 4) {
						if (Result == 4) {
							Toast.makeText(getActivity(), getString(R.string.category_empty), Toast.LENGTH_SHORT)
									.show();
						}
					} else if (Result != 3) {
						Toast.makeText(getActivity(), getString(R.string.networkerr), Toast.LENGTH_SHORT).show();
					}
				}
			}

			// 实现OnRefreshListener下拉刷新接口
			@Override
			public void onRefresh() {
				// 刷新数据
				getData(flags[index]);
			}

			@Override
			public boolean hasMoredata() {
				// The load-more footer stays while mList is not at its end.
				return !mList.IsEnd();
			}

			@Override
			public void RequestMore() {
				if (!mList.IsEnd()) {
					// mbLoading is set only if mList accepted the request, so getData stays
					// blocked until OnUpdateDataFinish clears it.
					if (mList.RequestMore()) {
						mbLoading = true;
						notifyDataSetChanged();
					}
				}
			}
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Stores the page so that a view created later restores the same tab.
		mCurCheckPosition = position;

		if (rbgTab.getVisibility() == View.VISIBLE) {
			// 让RadioGroup失去响应
			int old = rbgTab.getDescendantFocusability();
			rbgTab.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			// Same focus-blocked click as in onActivityCreated, which checks the tab matching a
			// swiped page.
			rbgTab.getChildAt(position).performClick();
			rbgTab.setDescendantFocusability(old);
		}
	}

	RadioGroup.OnCheckedChangeListener mCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			((BaseActivity) getActivity()).PopFragments();
			// Converts the checked radio id into its child index, which is the page index.
			int toCheck = group.indexOfChild(group.findViewById(checkedId));

			mCurCheckPosition = toCheck;
			// When the change came from a swipe the pager is already on this page.
			mViewPager.setCurrentItem(mCurCheckPosition);

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the pager adapter and its cached page fragments with the fragment.
		if (mAdapter != null) {
			mAdapter = null;
		}
	}

}
