/*
 * Shows one training as a pager of tabs, built from the arguments "trainId", "title" and
 * "from_chat". onActivityCreated asks a CMMyTrainhandler to load the training, and
 * OnUpdateDataFinish then calls updateUi. updateUi parses the item's tab list into TabBean entries
 * and installs MyAdapter, which creates one fragment per tab type. On success the handler is
 * published in CMGlobal's mTrainUIData.mContentHandler, so the nested activity and detail
 * fragments read it there rather than loading anything themselves. Those tab fragments are only
 * built after loading finishes, because the adapter is installed only from updateUi.
 */
package com.soldenor.mlplayer.train;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMBrowserNewFragment;
import com.soldenor.mlplayer.CMCourseInfoFragment;
import com.soldenor.mlplayer.CMExamCenterFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.CMSurveyListFragment;
import com.soldenor.mlplayer.business.CMMyTrainhandler;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.MyTrainActivityItem;
import com.soldenor.mlplayer.business.MyTrainContentItem;
import com.soldenor.mlplayer.hudong.CMChatFragment;
import com.soldenor.mlplayer.hudong.RoomInfoWrap;
import com.soldenor.mlplayer.ui.PagerSlidingTabStrip;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.zydx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the tab strip and pager, receives the handler's load callbacks, and forwards successful
 * child results to the host activity.
 */
public class CMMyTrainTabFragment extends BaseFragment implements IMCommon.IMUpdateDataListener,
		BaseActivity.OnFragmentResultListener {

	private PagerSlidingTabStrip rbgTab = null;
	private ViewPagerCustom mViewPager = null;

	private MyAdapter mAdapter = null;
	/**
	 * Page selected once the tabs are built: the Group tab when opened from chat, otherwise the
	 * first tab.
	 */
	private int mCurCheckPosition = 0;

	/**
	 * Drives the adapter's count and titles; it is cleared and refilled on every updateUi call.
	 */
	public List<TabBean> mTabTitles;

	private String trainId;

	/**
	 * Created once per view, with this fragment registered as its listener; onDestroyView cancels
	 * it and drops it.
	 */
	private CMMyTrainhandler tContent;

	/**
	 * Snapshot filled by updateUi; newItem reads ids and chat room data from it, so it must be set
	 * before the adapter is used.
	 */
	private MyTrainContentItem item = null;

	private String mTitle;

	/**
	 * 来自聊天栏目的入口
	 */
	private boolean fromChat = false;
	/**
	 * Taken from the item only on the first successful load and kept after that.
	 */
	private String mState;

	public CMMyTrainTabFragment() {
	}

	public static CMMyTrainTabFragment newInstance() {
		CMMyTrainTabFragment f = new CMMyTrainTabFragment();
		return f;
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
		// A Bundle of arguments is required, because getArguments() returns null for a fragment
		// created without one.
		fromChat = getArguments().getBoolean("from_chat", false);
		trainId = getArguments().getString("trainId");
		mTitle = getArguments().getString("title");
		// A title passed in the arguments wins; otherwise updateUi takes it from the loaded item.
		if (mTitle != null) {
			setTitle(mTitle);
		}
		mAdapter = new MyAdapter(getChildFragmentManager(), getActivity());

		// Inside the main UI there is no left navigation; in any other activity a back button is
		// shown.
		if (getActivity() instanceof CMMainUI) {
			setLeftNavNone();
		} else {
			setLeftBack();
		}
		rbgTab = (PagerSlidingTabStrip) getView().findViewById(R.id.tab_bar);
		// The strip stays hidden until updateUi finds at least one tab.
		rbgTab.setVisibility(View.GONE);
		mViewPager = (ViewPagerCustom) getView().findViewById(
				R.id.contentViewPagerExam);
		setRightNaviNone();
		if (tContent == null) {
			tContent = new CMMyTrainhandler();
			tContent.SetListener(this);
		}
		// Without a train id no request is made, so the pager never gets an adapter and stays
		// empty.
		if (trainId != null && trainId.length() != 0) {
			loadTrainInfo(trainId);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter is detached and the field cleared; the runnable posted by updateUi checks
		// this field for null before using it.
		if (mViewPager != null) {
			mViewPager.setAdapter(null);
			mViewPager = null;
		}
		// This fragment is detached as listener before the pending request is cancelled;
		// OnUpdateDataFinish also checks getView() for any callback that still arrives.
		if (tContent != null) {
			tContent.SetListener(null);
			tContent.Cancel();
			tContent = null;
		}
		rbgTab = null;
	}

	/**
	 * The wait indicator starts only when GetTrainContent returns true, and OnUpdateDataFinish
	 * cancels it.
	 */
	private void loadTrainInfo(String id) {
		if (tContent.GetTrainContent(trainId)) {
			startWait();
		}
	}

	/**
	 * Rebuilds the tab list from the handler's current item and selects the starting page.
	 */
	private void updateUi() {
		item = new MyTrainContentItem();
		tContent.GetTrainContentItem(item);

		if (mTitle == null) {
			mTitle = item.GetTitle();
			setTitle(item.GetTitle());
		}

		if (mState == null) {
			mState = item.GetState();
		}

		if (mTabTitles == null) {
			mTabTitles = new ArrayList<TabBean>();
		}
		mTabTitles.clear();
		// The tab list holds titles and types as two comma lists separated by '|'. For example,
		// "Courses,Exams|Course,Exam" gives two tabs. With any other number of parts, or lists of
		// different lengths, nothing below runs and the strip stays hidden.
		String[] tabStrs = item.GetTabList().split("\\|");
		int groupIndex = -1;
		if (tabStrs.length == 2) {
			String[] tabTitles = tabStrs[0].split(",");
			String[] tabTypes = tabStrs[1].split(",");
			if (tabTitles.length == tabTypes.length) {
				for (int i = 0; i < tabTitles.length; i++) {
					// Without a chat room id a Group tab is dropped, because the chat fragment
					// needs room data.
					if (item.GetRoomid() == null
							|| item.GetRoomid().length() == 0) {
						if (tabTypes[i].equalsIgnoreCase("Group")) {
							continue;
						}
					}
					TabBean bean = new TabBean();
					bean.title = tabTitles[i];
					bean.type = tabTypes[i];
					mTabTitles.add(bean);
					if (tabTypes[i].equalsIgnoreCase("Group")) {
						// Only Group entries are ever skipped, and none are skipped when this line
						// runs, so i equals the pager position. If there are several Group tabs,
						// the last one wins.
						groupIndex = i;
					}
				}
				if (mTabTitles.size() > 0) {
					rbgTab.setVisibility(View.VISIBLE);
				}
				// The adapter is set only after mTabTitles is filled, since getCount and
				// getPageTitle read it.
				mViewPager.setAdapter(mAdapter);
				rbgTab.setIndicatorColor(getResources().getColor(
						R.color.title_bg));
				rbgTab.setViewPager(mViewPager);
				// An entry from chat opens the Group tab; if there is none, a toast explains this
				// and the first tab is shown instead.
				if (fromChat) {
					if (groupIndex >= 0) {
						mCurCheckPosition = groupIndex;
					} else {
						mCurCheckPosition = 0;
						Toast.makeText(getActivity(), R.string.mychat_notexist,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					mCurCheckPosition = 0;
				}
				// Selecting the page is deferred until after setAdapter and setViewPager. The
				// runnable checks again, because the view may be destroyed before it runs.
				getView().post(new Runnable() {
					@Override
					public void run() {
						if (mViewPager != null) {
							mViewPager.setCurrentItem(mCurCheckPosition);
						}
					}
				});
			}
		}

	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {

	}

	/**
	 * Result codes 0 and 4 count as success and any other code as failure; the wait indicator is
	 * cancelled either way.
	 */
	@Override
	public void OnUpdateDataFinish(int Result) {
		cancelWait();
		// A callback arriving after the view is gone changes nothing.
		if (getView() != null) {
			if (Result == 0 || Result == 4) {
				// The handler is published before updateUi so that tab fragments created by the
				// adapter find it in their onActivityCreated. A failure clears it so those
				// fragments show nothing.
				CMGlobal.getInstance().mTrainUIData.mContentHandler = tContent;
				updateUi();
			} else {
				CMGlobal.getInstance().mTrainUIData.mContentHandler = null;
				Toast.makeText(getActivity(), getString(R.string.networkerr),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * One tab: the title shown in the strip and the type that selects its fragment in newItem.
	 */
	public static class TabBean {
		String title;
		String type;
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are passed up to the host activity, which then closes this fragment; any
		// other result is ignored.
		if (resultCode == Activity.RESULT_OK) {
			((BaseActivity) getActivity()).setFragmentResult(
					Activity.RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Pager adapter that keeps the fragment it built for each position in mFragments and reuses it
	 * on later calls.
	 */
	public class MyAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public MyAdapter(FragmentManager fm, Context cxt) {
			super(fm);
		}

		private Fragment newItem(int position) {
			Fragment fg = null;
			// Type names are compared without regard to case, so "detail" also matches "Detail".
			String tab = mTabTitles.get(position).type;
			// Course and activity tabs both show the same activity list. An unrecognized type
			// yields an empty fragment.
			if (tab.equalsIgnoreCase("Course")) {
				// 课程
				fg = InnerTrainActivityFragment.newInstance();
			} else if (tab.equalsIgnoreCase("Info")) {
				// 资讯
				fg = CMBrowserNewFragment.CMBrowserInnerFragment.newInstance(
						CMMyTrainTabFragment.this, "news",
						item.GetID(), true);
			} else if (tab.equalsIgnoreCase("Group")) {
				// 小组
				RoomInfoWrap infoWrap = new RoomInfoWrap(item.GetRoomid(),
						item.GetRoomJid(), item.GetRoompwd(), mTitle);
				// The chat tab gets the room id, jid and password from the item, wrapped together
				// with the current title.
				fg = CMChatFragment.newInstance(1,
						null, infoWrap, 1, item.GetID());
			} else if (tab.equalsIgnoreCase("Exam")) {
				// Exam and Exercise share one list fragment and differ only in the title resource
				// passed in.
				fg = CMExamCenterFragment.CMEaxmCenterInnerFragment.newInstance(
						CMMyTrainTabFragment.this, R.string.examlist,
						item.GetID());
			} else if (tab.equalsIgnoreCase("Exercise")) {
				fg = CMExamCenterFragment.CMEaxmCenterInnerFragment.newInstance(
						CMMyTrainTabFragment.this, R.string.exercisecategory,
						item.GetID());
			} else if (tab.equalsIgnoreCase("Survey")) {
				// 调查
				Bundle bd = new Bundle();
				// These flags tell the survey list to show only this training's surveys.
				bd.putBoolean("from_train", true);
				bd.putString("train_id", item.GetID());
				fg = CMSurveyListFragment.newInstance(bd);
			} else if (tab.equalsIgnoreCase("detail")) {
				// 我的培训详情
				fg = CMMyTrainInfoFragment.newInstance();
			} else if (tab.equalsIgnoreCase("activity")) {
				// 活动
				fg = InnerTrainActivityFragment.newInstance();
			}
			if (fg == null) {
				fg = new Fragment();
			}
			return fg;
		}

		/**
		 * FragmentPagerAdapter calls this only when its FragmentManager has no fragment for the
		 * position; the local list adds a second cache on top of that.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment f;
			if (mFragments.size() > position) {
				f = mFragments.get(position);
				if (f != null) {
					return f;
				}
			}

			// Pads the list with nulls so the index exists. For example, position 3 with an empty
			// list adds four nulls and then fills index 3.
			while (mFragments.size() <= position) {
				mFragments.add(null);
			}

			f = newItem(position);
			mFragments.set(position, f);

			return f;
		}

		@Override
		public int getCount() {
			// Safe only after updateUi has created mTabTitles, which holds because the adapter is
			// attached only there.
			return mTabTitles.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTabTitles.get(position).title;
		}
	};

	/**
	 * Course or activity tab that lists the training's activities as rows, each with a course link
	 * and links to its lecturers.
	 */
	static public class InnerTrainActivityFragment extends BaseFragment {
		private CMMyTrainhandler tContent;
		private LinearLayout layoutParent;
		private LayoutInflater mInflater;

		public static InnerTrainActivityFragment newInstance() {
			InnerTrainActivityFragment f = new InnerTrainActivityFragment();
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.layout_train_activity,
					container, false);
			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			mInflater = LayoutInflater.from(getActivity());
			initDate();
			initView();
		}

		public void initDate() {
			// Uses the handler published by the parent in OnUpdateDataFinish; if it is null,
			// initView adds no rows.
			tContent = CMGlobal.getInstance().mTrainUIData.mContentHandler;
		}

		public void initView() {
			if (tContent != null) {
				// 初始化课程信息的界面
				layoutParent = (LinearLayout) getView().findViewById(
						R.id.trainlecturer);
				int count = tContent.GetActivityItemCount();
				// One item object is refilled for each index, and everything a row needs is read
				// out of it before the next pass.
				MyTrainActivityItem activityItem = new MyTrainActivityItem();
				if (count > 0) {
					for (int i = 0; i < count; i++) {
						View v = mInflater.inflate(
								R.layout.layout_train_leturer, layoutParent,
								false);
						TextView tv_courseName = (TextView) v
								.findViewById(R.id.course_name);
						TextView tv_courseTime = (TextView) v
								.findViewById(R.id.course_time);
						LinearLayout lecturerLayout = (LinearLayout) v
								.findViewById(R.id.courseLeturer);
						LinearLayout courseNameLayout = (LinearLayout) v
								.findViewById(R.id.courseName);
						tContent.GetActivityItem(i, activityItem);

						tv_courseName.setText(activityItem.GetCourse());
						tv_courseTime.setText(activityItem.GetTime());
						final String courseId = activityItem.GetCourseID();
						if (courseId != null && courseId.length() > 0) {
							tv_courseName
									.setTextColor(getResources().getColor(
											R.color.trainarr_blue));
							// Only rows with a non-empty course id are blue and clickable; the id
							// is stored as the tag and read back on click.
							courseNameLayout.setTag(courseId);
							courseNameLayout
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											String id = (String) v.getTag();
											CMCourseInfoFragment coursefragment = CMCourseInfoFragment
													.newInstance(-1, id, 3);
											((BaseActivity) getActivity())
													.PushFragmentToDetails(coursefragment);
										}
									});
						}

						// Names and ids are parallel comma lists paired by index, and only up to
						// the shorter length. For example, "A,B,C" with "1,2" gives two links, A
						// to 1 and B to 2.
						if (activityItem.GetLecturer() != null
								&& activityItem.GetLecturerId() != null) {
							String[] lecturers = activityItem.GetLecturer()
									.split(",");
							String[] lecturerids = activityItem
									.GetLecturerId().split(",");
							int i1 = lecturers.length <= lecturerids.length ? lecturers.length
									: lecturerids.length;
							for (int j = 0; j < i1; j++) {
								TextView tv_courseLeturer = (TextView) mInflater
										.inflate(R.layout.tv_lecturer_item,
												lecturerLayout, false);
								tv_courseLeturer.setText(lecturers[j]);
								tv_courseLeturer.setTextColor(getResources()
										.getColor(R.color.trainarr_blue));
								tv_courseLeturer.setTag(lecturerids[j]);
								tv_courseLeturer
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												String id = (String) v.getTag();
												CMLecturerInfoFragment lecturerfragment = CMLecturerInfoFragment
														.newInstance(id);
												((BaseActivity) getActivity())
														.PushFragmentToDetails(lecturerfragment);
											}
										});
								lecturerLayout.addView(tv_courseLeturer);
							}
						}
						layoutParent.addView(v);
					}
				}
			}
		}

	}

	/**
	 * Detail tab that fills labelled text fields from the shared handler's current training item.
	 */
	static public class CMMyTrainInfoFragment extends BaseFragment {
		private CMMyTrainhandler tContent = null;
		private TextView trainadd;
		private TextView category;
		private TextView content;
		private TextView holder;
		private TextView trainDate;
		private TextView state;
		private TextView target;
		private TextView purpose;
		private TextView absence;
		private TextView missexam;
		private TextView remarks;

		private MyTrainContentItem item;
		private ScrollView scrollView;

		public static CMMyTrainInfoFragment newInstance() {
			CMMyTrainInfoFragment f = new CMMyTrainInfoFragment();
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.train_detail, container, false);
			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// Views are bound first so that scrollView exists before its visibility is set below.
			initView();

			tContent = CMGlobal.getInstance().mTrainUIData.mContentHandler;
			if (tContent != null) {
				scrollView.setVisibility(View.VISIBLE);
				item = new MyTrainContentItem();
				tContent.GetTrainContentItem(item);
				if (item != null) {
					initView();
					setView();
				}
			}
		}

		private void initView() {
			holder = (TextView) getView().findViewById(R.id.holder);
			trainadd = (TextView) getView().findViewById(R.id.trainadd);
			category = (TextView) getView().findViewById(R.id.category);
			content = (TextView) getView().findViewById(R.id.content);
			trainDate = (TextView) getView().findViewById(R.id.traindate);
			state = (TextView) getView().findViewById(R.id.singdate);
			target = (TextView) getView().findViewById(R.id.target);
			purpose = (TextView) getView().findViewById(R.id.purpose);
			scrollView = (ScrollView) getView().findViewById(R.id.scrollView);
			absence = (TextView) getView().findViewById(R.id.absence);
			missexam = (TextView) getView().findViewById(R.id.missexam);
			remarks = (TextView) getView().findViewById(R.id.remark);
		}

		private void setView() {
			holder.setText(String.format(
					getResources().getString(R.string.hold),
					item.GetOrganizer()));
			trainadd.setText(String.format(
					getResources().getString(R.string.trainAdd),
					item.GetAddress()));
			category.setText(String.format(
					getResources().getString(R.string.traincategory),
					item.GetBusiness()));
			content.setText(String.format(
					getResources().getString(R.string.traincontent),
					item.GetCategory()));
			trainDate.setText(String.format(
					getResources().getString(R.string.trianlastdate),
					item.GetTrainTime()));
			target.setText(String.format(
					getResources().getString(R.string.traintarget),
					item.GetObject()));
			purpose.setText(String
					.format(getResources().getString(R.string.purpose),
							item.GetPurpose()));
			// An empty or null record selects the "no record" string; the value is still passed as
			// a format argument in both branches.
			if (item.GetAbsenteeismRecord() == null
					|| item.GetAbsenteeismRecord().equals("")) {
				absence.setText(String
						.format(getResources().getString(
								R.string.noabsencerecord),
								item.GetAbsenteeismRecord()));
			} else {
				absence.setText(String
						.format(getResources().getString(
								R.string.absencerecord),
								item.GetAbsenteeismRecord()));
			}
			if (item.GetMissExamRecord() == null
					|| item.GetMissExamRecord().equals("")) {
				missexam.setText(String.format(
						getResources().getString(R.string.nomissexam),
						item.GetMissExamRecord()));
			} else {
				missexam.setText(String.format(
						getResources().getString(R.string.missexam),
						item.GetMissExamRecord()));
			}
			if (item.GetRemarks() == null
					|| item.GetRemarks().equals("")) {
				remarks.setText(String.format(getResources().getString(R.string.noremark),
						item.GetRemarks()));
			} else {
				remarks.setText(String.format(getResources().getString(R.string.remark),
						item.GetRemarks()));
			}
			// Numeric states 1 to 6 map to their own strings, and other numbers, such as 7, keep
			// the workname default. A non-numeric state is shown as it is, and a null or empty
			// state shows workname.
			if(item.GetState() != null && !item.GetState().equals("")){
				String stateStr = "";
				stateStr = getResources().getString(R.string.workname);
				if(isNumeric(item.GetState())){
					int mTrainState = Integer.parseInt(item.GetState());
					if(mTrainState == 1){
						stateStr = getResources().getString(R.string.opened);
					} else if(mTrainState == 2){
						stateStr = getResources().getString(R.string.opensoon);
					}else if(mTrainState == 3){
						stateStr = getResources().getString(R.string.checktrain);
					}else if(mTrainState == 4){
						stateStr = getResources().getString(R.string.personsoutoftotals);
					}else if(mTrainState == 5){
						stateStr = getResources().getString(R.string.checktrainnopass);
					}else if(mTrainState == 6){
						stateStr = getResources().getString(R.string.applyover);
					}
					state.setText(String.format(
							getResources().getString(R.string.trainstate),stateStr));
				} else {
					state.setText(String.format(
							getResources().getString(R.string.trainstate),item.GetState()));
				}
			}else {
				state.setText(String.format(
						getResources().getString(R.string.trainstate),getResources().getString(R.string.workname)));
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

	}
}
