/*
 * Shows the detail screen for one course. The screen has a two-page pager with a courseware list
 * and a description, tab radio buttons kept in step with that pager, and a bottom bar to comment,
 * like, favorite, share and queue downloads. onActivityCreated wires the views, asks CMCourseInfo
 * for the course and its coursewares, and starts a wait indicator. The answer arrives in
 * OnUpdateDataFinish, which fills the header through loadUPdata and passes the loaded info to the
 * list adapter. The comment, download, favorite and share listeners are attached only in
 * loadUPdata, after the shared item field is filled. The like listener is attached at setup, and
 * its result comes back through OnRating.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMContenthandler;
import com.soldenor.mlplayer.business.CMCourseDownload;
import com.soldenor.mlplayer.business.CMCourseInfo;
import com.soldenor.mlplayer.business.CMFavorites;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TClassItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.hudong.CMInteractiveFragment;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the pager's page listener, as the listener for the course load and as the listener for
 * like results.
 */
public class CMCourseInfoFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener, IMCommon.IMUpdateDataListener, IMCommon.IMRatingListener {
	private MyAdapter mAdapter = null;
	private ViewPagerCustom mViewPager = null;
	private boolean isSpread = true;
	private CMContenthandler mHandler = null;
	/**
	 * Index of the page shown and of the checked tab; the tab listener and onPageSelected both
	 * write it.
	 */
	private int mCurCheckPosition = 0; // 设置当前显示的页面
	private LinearLayout content;
	/**
	 * Course id taken from the arguments. It is used directly when sModel is nonzero, or when no
	 * browser item is present.
	 */
	private String sId = "";
	/**
	 * Zero loads the course from the global browser item and registers this fragment as both
	 * listeners of CMCourseInfo. Any other value loads by sId only.
	 */
	private int sModel = 0;
	/**
	 * Sends like requests. It is registered with this fragment as its second listener, so results
	 * reach OnRating, and it is cancelled in onDestroyView.
	 */
	private CMContenthandler mContentHandler = new CMContenthandler();

	/**
	 * Arguments are kept by the framework when the fragment is re-created, which is why onCreate
	 * reads id and model from them instead of relying on fields.
	 */
	public static CMCourseInfoFragment newInstance(int index, String sId,
			int sModel) {
		CMCourseInfoFragment f = new CMCourseInfoFragment();
		Bundle bd = new Bundle();
		bd.putInt("index", index);
		bd.putString("id", sId);
		bd.putInt("model", sModel);
		f.setArguments(bd);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, sId stays empty and sModel stays 0.
		Bundle extral = getArguments();
		if (extral != null) {
			sModel = extral.getInt("model");
			sId = extral.getString("id");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.courseinfo, container, false);
		return v;
	}

	private CMCourseInfo mCourseInfo = null;
	/**
	 * Starts as an empty item, so reading its description during setup works before any data
	 * arrives.
	 */
	private TClassItem item = new TClassItem();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.coursedetail);
		setLeftBack();
		content = (LinearLayout) this.getView().findViewById(R.id.content);

		// Both branches create the same object; only the second listener passed differs.
		if (sModel == 0) {
			mCourseInfo = new CMCourseInfo();
			mCourseInfo.SetListener(this, this);
		} else {
			mCourseInfo = new CMCourseInfo();
			mCourseInfo.SetListener(this, null);
		}
		mContentHandler.SetListener(null, this);
		mButComment = (Button) this.getView().findViewById(R.id.commentbutton);
		mButshare = (Button) this.getView().findViewById(R.id.share);
		mButFavorite = (Button) this.getView().findViewById(R.id.favoritebutton);
		mButDown = (Button) this.getView().findViewById(R.id.downbutton);
		CMGeneral general = new CMGeneral();
		// When offline, comment and download are disabled at once; loadUPdata later sets both from
		// the course's own flags.
		if (general.IsOffline() == true) {
			mButComment.setEnabled(false);
			mButDown.setEnabled(false);
		}
		mViewPager = (ViewPagerCustom) this.getView().findViewById(
				R.id.contentViewPagerCourse);

		mViewPager.setOnPageChangeListener(this);
		// Page 0 is the courseware list and page 1 is the brief description; the tab bar's child
		// order must match this page order.
		List<View> list = new ArrayList<View>();
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.courselist, null);
		View v1 = LayoutInflater.from(getActivity()).inflate(
				R.layout.course_brief, null);
		// Kept in a field so loadUPdata can write the loaded description into page 1 later.
		desprition = (TextView) v1.findViewById(R.id.description);

		ListView listview = (ListView) (v.findViewById(R.id.listcourseware));
		mCourseInfoAdapter = new CourseInfoAdapter(getActivity());
		listview.setAdapter(mCourseInfoAdapter);
		listview.setOnItemClickListener(mCourseInfoAdapter);
		list.add(v);
		list.add(v1);
		mAdapter = new MyAdapter(list);

		mViewPager.setAdapter(mAdapter);
		// The like button is wired before any data arrives; loadUPdata looks it up again and
		// attaches the same listener.
		mButPv = (Button) this.getView().findViewById(R.id.pvbutton);
		mButPv.setOnClickListener(mValueListener);
		rbgTab = (RadioGroup) this.getView().findViewById(R.id.tab_bar);
		rbgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				// A tab's child index is its page index, so checking the second radio button shows
				// page 1.
				mCurCheckPosition = arg0
						.indexOfChild(arg0.findViewById(checkedId));
				mViewPager.setCurrentItem(mCurCheckPosition);
			}
		});

		mViewPager.setCurrentItem(mCurCheckPosition);

		// Called directly for page 0 so the first tab is checked at start, even without a
		// page-change event.
		if (mCurCheckPosition == 0)
			onPageSelected(mCurCheckPosition);
		// 装载课程列表
		if (sModel == 0) {
			// For model 0 the course fields are copied from the browser item when one exists;
			// otherwise only the id is set. Any other model requests by sId and leaves item empty.
			if (CMGlobal.getInstance().mBrowserUIData.item != null)
				item = item.CopyFromTBrowserItem(CMGlobal.getInstance().mBrowserUIData.item);
			else
			{
				item.SetID(sId);
			}
			
			mCourseInfo.RequestCourseAndClass(item.GetID());
		} else {
			mCourseInfo.RequestCourseAndClass(sId);
		}
		String str = item.GetDescription();
		desprition.setText(str);
		// Paired with cancelWait at the top of OnUpdateDataFinish, which runs for every result
		// code.
		startWait();
		
	}

	private RadioGroup rbgTab = null;

	// 设置分页
	private class MyAdapter extends PagerAdapter {

		/**
		 * The pages are views built once, and the adapter adds and removes these same instances.
		 */
		private List<View> mList = null;

		public MyAdapter(List<View> list) {
			super();
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page view is its own key, which is why instantiateItem returns the view itself.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same instance is added again each time a page is instantiated, so destroyItem
			// must have removed it from the container first.
			container.addView(mList.get(position));
			return mList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}

	private Button mButDown;
	private Button mButComment;
	private Button mButFavorite;
	private Button mButPv;
	private Button mButshare;

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Cancels pending content requests when the view goes; OnUpdateDataFinish also checks
	 * getView() for null before touching views.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mHandler != null) {
			mHandler.Cancel();
		}
		mContentHandler.Cancel();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	
	@Override
	public void onPageSelected(int position) {
		mCurCheckPosition = position;
		// 为了不触发 OnCheck 事件
		int old = rbgTab.getDescendantFocusability();
		rbgTab.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// The position must be a valid child index of the tab bar, so the bar needs at least as
		// many children as the pager has pages.
		rbgTab.getChildAt(position).performClick();
		rbgTab.setDescendantFocusability(old);
	}

	CourseInfoAdapter mCourseInfoAdapter = null;
	TextView desprition = null;

	/**
	 * Lists the coursewares of the loaded course. It stays empty until LoadCourseInfo supplies the
	 * info, and it opens a courseware when a row is tapped.
	 */
	public class CourseInfoAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {

		private LayoutInflater mInflater = null;
		private CMCourseInfo mCourseInfo = null;
		private Context mContext = null;

		public CourseInfoAdapter(Context c) {
			super();
			mContext = c;
			mInflater = LayoutInflater.from(c);
		}

		public void LoadCourseInfo(CMCourseInfo info) {
			mCourseInfo = info;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Zero until info is loaded, so getView is never asked for rows while mCourseInfo is
			// null.
			return mCourseInfo == null ? 0 : mCourseInfo.CoursewareCount();
		}

		@Override
		public Object getItem(int position) {
			// A new item is filled on every call; changing it does not change the course data.
			TCoursewareItem item;
			if (mCourseInfo == null) {
				item = null;
			} else {
				item = new TCoursewareItem();
				mCourseInfo.GetCourseware(position, item);
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated and its child views cached in a holder only
			// when there is no view to reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_courseinfo,
						null);
				ViewHolder holder1 = new ViewHolder();
				holder = holder1;
				holder.right = (ImageView) convertView
						.findViewById(R.id.rightimage);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.textlearned = (TextView) convertView
						.findViewById(R.id.textlearn);
				holder.left = (ImageView) convertView
						.findViewById(R.id.leftimage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TCoursewareItem item = new TCoursewareItem();
			mCourseInfo.GetCourseware(position, item);

			if(item.GetIsLearned()){
				holder.textlearned.setText(getString(R.string.courese_learned));
			}else
			{
				holder.textlearned.setText("");
			}
			String sType = item.GetType();
			// Types are matched by substring in this order: any type containing "text" gets the
			// text icon, then "audio", and everything else gets the video icon.
			if (sType.contains("text")) {
				WebImageCache.getInstance().loadBitmap(holder.right, null,
						R.drawable.course_text);
			} else if (sType.contains("audio")) {
				WebImageCache.getInstance().loadBitmap(holder.right, null,
						R.drawable.course_audio);
			} else {
				WebImageCache.getInstance().loadBitmap(holder.right, null,
						R.drawable.course_video);
			}

			holder.title.setText(item.GetTitle());
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mCourseInfo != null) {
				// List positions count header views, so they are subtracted; with one header,
				// tapping position 3 opens courseware 2.
				int i = position - ((ListView)parent).getHeaderViewsCount();
				TCoursewareItem item = new TCoursewareItem();
				// Navigation happens only when the lookup succeeds, so an out-of-range index does
				// nothing.
				if (mCourseInfo.GetCourseware(i, item)) {
					CMGlobal gl = CMGlobal.getInstance();
					gl.NavgateItem(mContext, item, i);
				}
			}
		}

		/**
		 * Cached in the row's tag so each row looks up its child views only once.
		 */
		class ViewHolder {
			ImageView left;
			ImageView right;
			TextView title;
			TextView textlearned;
			TextView time;

		}
	};

	/**
	 * Set in loadUPdata and null until the course loads, which is why the like code checks it
	 * before writing.
	 */
	private TextView pvtext = null;

	@Override
	public void OnUpdateDataProgress(int nPercent) {

	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		cancelWait();
		View view = getView();
		if (view != null) {
			// Zero fills the screen; 4 hides the content and shows the empty-course message. Any
			// other code hides the content and shows the load failure.
			if (Result == 0 || Result == 4/* 课程项目为空 */) {
				if (Result == 0) {
					content.setVisibility(View.VISIBLE);
					// loadUPdata runs first so item and the header are filled before the list is
					// shown.
					loadUPdata();
					mCourseInfoAdapter.LoadCourseInfo(mCourseInfo);
					mCourseInfoAdapter.notifyDataSetChanged();

				}
				if (Result == 4) {
					content.setVisibility(View.INVISIBLE);
					
					Toast.makeText(
							getActivity(),
							getText(R.string.coursewarenothing).toString(), Toast.LENGTH_SHORT).show();
					
					mButPv.setEnabled(true);// 课程为空时恢复点赞按钮
				}
				
			}
			else {
				content.setVisibility(View.INVISIBLE);
				
				Toast.makeText(
						getActivity(),
						getActivity().getText(R.string.category_fail)
								.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Looks for the courseware whose id matches item's, stopping if a lookup fails. It navigates
	 * only when a match is found, meaning pos is below count after the loop.
	 */
	View.OnClickListener mCurPlayListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCourseInfo != null) {
				int count = mCourseInfo.CoursewareCount();
				if (count <= 0) {
					return;
				}

				TCoursewareItem item = new TCoursewareItem();
				// 仅在当前有正在播放的课件时查找其位置并跳转
				if (mCourseInfo.GetCurrentCoursewareIndex() >= 0) {
					int pos = 0;
					TCoursewareItem tmpitem = new TCoursewareItem();
					for (; pos < count; pos++) {
						if (!mCourseInfo.GetCourseware(pos, tmpitem))
							return;
						if (tmpitem.GetID().equalsIgnoreCase(item.GetID())) {
							break;
						}
					}

					if (pos != count) {
						CMGlobal gl = CMGlobal.getInstance();
						gl.NavgateItem(getActivity(), item, pos);
					}
				}
			}
		}
	};
	View.OnClickListener mValueListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CMGeneral general = new CMGeneral();
			if (general.IsOffline()) {
				Toast.makeText(getActivity(),
						String.format(getString(R.string.notsupportoffline),
								getString(R.string.like)),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// The button is disabled and the count raised by one before the server answers.
			// OnRating restores the count for every failure, but re-enables the button only in its
			// general failure branch.
			mButPv.setEnabled(false);
			// 修改点赞数
			if (item != null && pvtext != null) {
				// The stored count is not changed, so with a PV of 12 the label reads 13, and
				// OnRating sets it back to 12 on failure.
				pvtext.setText(String.valueOf(item.GetPV() + 1));
			}

			if (mCourseInfo != null) {
				if (item != null && item.GetID() != null) {
					// The server result is delivered to OnRating through mContentHandler.
					mContentHandler.Rating(item.GetID());
				}
			}

		}
	};
	
	View.OnClickListener mCommentListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCourseInfo != null) {
				// Opens the comment screen with the course title, id, flag, an empty string and
				// the course's comment flag.
				CMCommentFragment fragment = CMCommentFragment.newInstance(
						item.GetTitle(), item.GetID(), item.GetFlag(), "",
						item.GetEnablecomment());
				((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
			}
		}
	};
	
	View.OnClickListener mFavoriteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// A non-negative result is the favorite's index, and the click removes it; a negative
			// result means the course is not a favorite yet, and the click adds it.
			int pos = CMFavorites.GetInstance().IsAdded(item.GetFlag(),item.GetID());
			if(pos>=0)
			{
				// 取消收藏
				if (CMFavorites.GetInstance().RemoveItem(pos)) {
					Toast.makeText(getActivity(), getString(R.string.unfavoritesuccess), Toast.LENGTH_SHORT).show();
					mButFavorite.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.bot_button_favorite, 0, 0);
						} else {
							Toast.makeText(getActivity(), getString(R.string.unfavoritefailed), Toast.LENGTH_SHORT)
										.show();
					}
				}
			else
			{
				// 添加收藏
				int state = CMFavorites.GetInstance().AddFavorite(item);
				// State 0 shows the failure message, 1 shows success and switches the icon to the
				// favorited one, and 2 says the course is already saved. Other values show
				// nothing.
				if (state == 0) {
					Toast.makeText(getActivity(),
							getString(R.string.favoritefail),Toast.LENGTH_SHORT).show();
				} else if (state == 1) {
					Toast.makeText(getActivity(),getString(R.string.favoritesuccess), Toast.LENGTH_SHORT).show();

					// 更新UI
					mButFavorite.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.bot_button_favorited, 0, 0);
				} else if (state == 2) {
					Toast.makeText(getActivity(),getString(R.string.favoritehave), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	View.OnClickListener mDownAllListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCourseInfo != null) {
				int count = mCourseInfo.CoursewareCount();
				if (count <= 0)
					return;
				CMCourseDownload downloader = CMCourseDownload
						.GetInstance();
				// num is the size of the download queue before this course is appended.
				int num = downloader.GetItemCount();
				for (int i = 0; i < count; i++) {
					// Each courseware is flagged so that it is part of what gets queued.
					mCourseInfo.SetCoursewareFlag(i, 1);
				}
				// The course is appended once, with all its coursewares; a course queued before
				// keeps its index, below num.
				int r = downloader.Append(mCourseInfo);
				// r is the course's index in the queue, or -1 on failure. With 3 queued before, r
				// of 3 means it was newly added, while r of 1 means it was already queued.
				if (-1 == r) {
					Toast.makeText(getActivity(),
							getText(R.string.adddownfail).toString(),
							Toast.LENGTH_SHORT).show();
				} else if (r >= num||num==0) {
					Toast.makeText(getActivity(),
							getText(R.string.adddownsucc).toString(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(),
							getText(R.string.adddowned).toString(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	// 点赞结果回调
	@Override
	public void OnRating(int nNewRating, int Result) {
		// On success the raised count stays and the button remains disabled.
		if (Result == 0) {
			Toast.makeText(getActivity(), getString(R.string.ratingsuccess),
					Toast.LENGTH_SHORT).show();
		} else {
			// -14 is reported as a duplicate like and 8 as offline. Neither case re-enables the
			// button.
			// 还原点赞数
			if (pvtext != null) {
				pvtext.setText(String.valueOf(item.GetPV()));
			}
			if (Result == -14) {
				Toast.makeText(getActivity(), getString(R.string.duplicaterating),
						Toast.LENGTH_SHORT).show();
			} 
			else if(Result==8)
			{
				Toast.makeText(getActivity(),
						 String.format(getString(R.string.notsupportoffline),getString(R.string.like)),
						Toast.LENGTH_SHORT).show();
			}
			else {
				mButPv.setEnabled(true);
				Toast.makeText(getActivity(),getString(R.string.ratingfailed), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Does nothing unless GetClassItem fills item, so no header data or listeners are set for a
	 * course that cannot be read.
	 */
	private void loadUPdata() {
		if (mCourseInfo.GetClassItem(item)) {
			// The enabled state of comment and download follows the course's own flags.
			mButComment.setEnabled(item.GetEnablecomment());
			mButComment.setOnClickListener(mCommentListener);
			mButDown.setEnabled(item.GetEnabledownload());
			mButDown.setOnClickListener(mDownAllListener);
			// 根据当前课程是否有收藏 更新 收藏按钮图标
			if (CMFavorites.GetInstance().IsAdded(item.GetFlag(),item.GetID()) >= 0) {
				mButFavorite.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.bot_button_favorited, 0, 0);
			} else {
				mButFavorite.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.bot_button_favorite, 0, 0);
			}
			mButFavorite.setOnClickListener(mFavoriteListener);

			// share
			mButshare.setVisibility(View.VISIBLE);
			
			mButshare.setOnClickListener(mShareListener);

			TextView text = (TextView) getView().findViewById(
					R.id.course_title);
			text.setText(item.GetTitle());

			TextView tagtext = (TextView) getView().findViewById(
					R.id.coureinfo_title_tag);

			ImageView tagBg = (ImageView) getView().findViewById(
					R.id.coureinfo_title_tag_bg);
			// Without a mark id the tag is cleared and hidden. Otherwise it shows the first
			// character of the mark title, which must be non-empty; for example, "Hot" shows "H".
			if (item.GetMarkID() == null || item.GetMarkID().equals("")) {

				tagtext.setText("");
				tagtext.setBackgroundResource(0);
				tagBg.setVisibility(View.INVISIBLE);
			} else {
				tagtext.setText(item.GetMarkTitle().substring(0, 1));
				tagBg.setVisibility(View.VISIBLE);
				WebImageCache.getInstance().loadBitmap(tagBg,
						item.GetMarkPicUrl(), R.drawable.course_title_tag_backgrou);
			}
			// 课程访问数
			String str = new String();
			TextView tv = (TextView) getView().findViewById(R.id.vc);
			// The view count is inserted into the pvl format string.
			tv.setText(String.format(getString(R.string.pvl),
					String.valueOf(item.GetVC())));
			// 点赞数
			pvtext = (TextView) getView().findViewById(R.id.pv);
			pvtext.setText(String.valueOf(item.GetPV()));

			// 课程学分
			TextView tv1 = (TextView) getView().findViewById(R.id.credit);
			// GetCredit must not return null here; an empty credit clears the label.
			if (item.GetCredit().equals(""))
				tv1.setText(null);
			else {
				str = getString(R.string.credit) + item.GetCredit();
				tv1.setText(str);
			}

			// 获取描述
			str = item.GetDescription();
			desprition.setText(str);

			ImageView bk = (ImageView) getView().findViewById(R.id.leftimage);
			WebImageCache.getInstance().loadBitmap(bk, item.GetThumbs(),
					R.drawable.default_new);

			// 点赞按钮
			mButPv = (Button) this.getView().findViewById(R.id.pvbutton);
			mButPv.setOnClickListener(mValueListener);
			CMGeneral general = new CMGeneral();
			// 已点赞则禁用点赞按钮
			if (sModel == 0 && mCourseInfo != null && item.GetIsRated() == true) {
				mButPv.setEnabled(false);
			}

			if (sModel == 1 && mCourseInfo != null && item.GetIsRated() == true) {
				mButPv.setEnabled(false);
			}
			// Offline, the click listener is removed, but the button's enabled state is not
			// changed here.
			if (general.IsOffline()) {
				mButPv.setOnClickListener(null);
			}
		}

	}
	
	  View.OnClickListener mShareListener  =new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Packs the course's model, flag, title, description, thumbnail and id for the
			// interactive screen, which is pushed onto the details stack.
			Bundle bundle = new Bundle();
	    	bundle.putInt("selectmode", 4);
	    	bundle.putInt("model", item.GetModel());
	    	bundle.putString("flag", item.GetFlag());
	    	bundle.putString("title", item.GetTitle());
	    	bundle.putString("desc", item.GetDescription());
	    	bundle.putString("image", item.GetThumbs());
	    	bundle.putString("sid", item.GetID());
	    	CMInteractiveFragment f = CMInteractiveFragment.newInstance(
				     1,
					  bundle);
	         
		       ((BaseActivity) getActivity()).PushFragmentToDetails(f);
		}
	};
	
}
