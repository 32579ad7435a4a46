/*
 * Runs a paged survey. One inner page fragment per question sits in a ViewPager, and all pages
 * share one CMSurvey object. That object loads the survey by ID, holds a current-question cursor
 * and stores answers. Before the outer fragment moves the cursor with Next or Prev, it has the
 * page being left save its answer. It refuses a forward move while the current question is not
 * complete. The loaded result arrives in OnUpdateDataFinish, which attaches the pager and jumps to
 * the survey's current index. Submission goes through a confirm dialog to CommitAnswer and back
 * through OnRequestFinish. Unsubmitted progress is saved on pause.
 */
package com.soldenor.mlplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMSurvey;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TSurveyItem;
import com.soldenor.mlplayer.business.TSurveyOption;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.zydx.R;

import java.util.ArrayList;

public class CMSurveyFragment extends BaseFragment implements
		IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener,
		ViewPager.OnPageChangeListener {

	/**
	 * Argument keys that newInstance writes and onActivityCreated reads.
	 */
	public final static String cSurveyID = "com.soldenor.mlplayer.CMSurveyFragment.SurveyID";
	public final static String cSurveyTitle = "com.soldenor.mlplayer.CMSurveyFragment.SurveyTitle";
	
	//是否提交了试卷
	public static boolean  mSurveyCommit = false;
	
	public static CMSurveyFragment newInstance(String id, String title) {
		CMSurveyFragment f = new CMSurveyFragment();

		Bundle b = new Bundle();
		b.putString(cSurveyID, id);
		b.putString(cSurveyTitle, title);
		f.setArguments(b);

		return f;
	}

	/**
	 * The fragment is passed as both listeners: loading reports to OnUpdateDataFinish, and
	 * submission reports to OnRequestFinish.
	 */
	private CMSurvey mSurvey = new CMSurvey(this, this);
	private ViewPagerCustom mViewPager;
	private MyAdapter mAdapter;
	/**
	 * A value of -1 means no page has been selected yet. onDestroyView puts it back to -1.
	 */
	private int mCurCheckPosition = -1;

	private Button mButLast = null;
	private Button mButNext = null;
	
	/**
	 * Set only after a successful submission, so that onPause stops saving status.
	 */
	private boolean mCommit = false;

	public CMSurveyFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mAdapter = new MyAdapter(getChildFragmentManager());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.examwrap, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// onDestroyView clears the adapter, so it is rebuilt here when the view comes back.
		if (mAdapter == null)
			mAdapter = new MyAdapter(getChildFragmentManager());

		setTitle(R.string.survey);
		setLeftBack();
		setRightNaviNone();

		mButLast = (Button) getView().findViewById(R.id.butlast);
		mButNext = (Button) getView().findViewById(R.id.butnext);

		mButLast.setVisibility(View.VISIBLE);
		mButNext.setVisibility(View.VISIBLE);
		mButLast.setText(R.string.survey_prev);
		mButNext.setText(R.string.survey_next);

		mButLast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mSurvey.isFirst()) {
					Toast.makeText(getActivity(), R.string.survey_begin,
							Toast.LENGTH_SHORT).show();
				} else {
					mViewPager.setCurrentItem(mCurCheckPosition - 1);
				}
			}
		});

		mButNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// On the last question, Next submits instead of paging.
				if (mSurvey.isLast()) {
					Commit();
				} else {
					// 先保存，后统计这个结果
					CMSurveyInnerFragment fg = (CMSurveyInnerFragment) mAdapter
							.getItem(mCurCheckPosition);
					// The page is saved before the check because GetCurIsAchieve reads the answers
					// stored in mSurvey.
					fg.Save();

					// 判断是否有没答完的题，如果有的话
					if (mSurvey.GetCurIsAchieve() == false) {
						Toast.makeText(getActivity(),
								getString(R.string.survey_noempty),
								Toast.LENGTH_SHORT).show();
						mViewPager.setCurrentItem(mCurCheckPosition);
					} else {
						// setCurrentItem fires onPageSelected, which saves again, checks again and
						// advances the survey cursor.
						mViewPager.setCurrentItem(mCurCheckPosition + 1);
					}
				}
			}
		});

		Bundle extras = getArguments();
		if (extras != null) {
			String sTmp = extras.getString(cSurveyTitle);
			setTitle(sTmp);

			sTmp = extras.getString(cSurveyID);
			if (sTmp != null) {
				SetSurvey(sTmp);
				// 该页有stopWait,所以要放在所有控件start.wait 之后
			}
		}

		// The pager is found only after SetSurvey starts loading, so OnUpdateDataFinish guards
		// against a null pager.
		mViewPager = (ViewPagerCustom) getView().findViewById(
				R.id.contentViewPagerExercise);
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Dropping the adapter and resetting the position makes the next onActivityCreated start
		// from a fresh adapter.
		if (mViewPager != null) {
			mViewPager.setAdapter(null);
			mViewPager = null;
			mAdapter = null;
			mCurCheckPosition = -1;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// After a successful commit, the survey status is no longer saved.
		if (!mCommit)
			mSurvey.SaveStatus();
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
		// 主要用于更新列表
		CMSurveyInnerFragment fg = (CMSurveyInnerFragment) mAdapter.getItem(mCurCheckPosition);

		// Moving forward saves the page being left. If that question is incomplete, the pager
		// bounces back. For example, swiping from 2 to 3 calls setCurrentItem(2), and
		// onPageSelected(2) then matches mCurCheckPosition, so it only reselects page 2. The early
		// return keeps mCurCheckPosition unchanged.
		if (position > mCurCheckPosition) {
			fg.Save();
			if (!mSurvey.GetCurIsAchieve()) {
				Toast.makeText(getActivity(),
						getString(R.string.survey_noempty),
						Toast.LENGTH_SHORT).show();
				mViewPager.setCurrentItem(position - 1);
				return;
			} else {
				mSurvey.Next();
			}
		} else if (position < mCurCheckPosition) {
			fg.Save();
			mSurvey.Prev();
		}

		// The newly selected page is shown only after the cursor has moved, because Show reads the
		// option count from the survey's current item.
		mCurCheckPosition = position;
		fg = (CMSurveyInnerFragment) mAdapter.getItem(mCurCheckPosition);
		fg.onSelected();
	}
	
	/**
	 * The last page is saved before the dialog appears. Only OK submits, and the wait indicator
	 * stays up until OnRequestFinish cancels it.
	 */
	void Commit() {
		// 保存last页及最后一页
		CMSurveyInnerFragment fg = (CMSurveyInnerFragment) mAdapter.getItem(mCurCheckPosition);
		fg.Save();

		new AlertDialog.Builder(getActivity())
		.setTitle(R.string.app_name)
		.setMessage(getText(R.string.comfirmuploadsurvey))
		.setPositiveButton(getText(R.string.OK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						startWait();

						mSurvey.CommitAnswer();
					}
				})
				.setNegativeButton(getText(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create().show();
	}

	/**
	 * Both buttons stay disabled until OnUpdateDataFinish, so neither can page through a survey
	 * that has not loaded.
	 */
	void SetSurvey(String sID) {
		// 开始加载数据
		startWait();

		mButLast.setEnabled(false);
		mButNext.setEnabled(false);

		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();

		mSurvey.GetSurvey(sID);
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		cancelWait();

		if (getView() != null) {
			if (Result == 0) {
				// The adapter is attached only once data exists, so getCount reflects the loaded
				// question count.
				if (mViewPager != null)
					mViewPager.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();

				// 计算有多少个需要的回答的问题，有些问题前后关联，如果没有全部完成，则指导跳转到那个需要回答的问题上
				int index = mSurvey.GetCurIndex();
				mCurCheckPosition = index;
				// 在View初始化后，再运行，否则没用的
				if (mViewPager != null)
					mViewPager.setCurrentItem(mCurCheckPosition);

				// onPageSelected is called directly for page 0, so the first page gets onSelected
				// even if setCurrentItem(0) causes no page change.
				if (mCurCheckPosition == 0) {
					onPageSelected(mCurCheckPosition);
				}

				if (mButLast != null)
					mButLast.setEnabled(true);

				if (mButNext != null)
					mButNext.setEnabled(true);
			} else if (Result == 4) {
				Toast.makeText(getActivity(), getString(R.string.no_question),
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.getsurveyfailed), Toast.LENGTH_SHORT)
						.show();
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnRequestFinish(int Result) {
		cancelWait();
		// Left before the answer came: there is no screen to tell.
		if (getView() == null)
			return;
		// On success, result 2 is handed to the activity, and both commit flags are set before the
		// fragment closes.
		if (Result == 0) {
			Toast.makeText(getActivity(), getString(R.string.surveysuccess),
					Toast.LENGTH_SHORT).show();

			((BaseActivity) getActivity())
					.setFragmentResult(2);
			
			mCommit = true;
			mSurveyCommit = true;
			finish();
		} else {
			Toast.makeText(getActivity(),
					getString(R.string.uploadsurveyfailed), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Caches page fragments by position so that a direct getItem call returns the same instance
	 * the pager shows. For example, getItem(3) on an empty list adds 4 nulls and fills index 3.
	 * The count comes from the survey.
	 */
	private class MyAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		private Fragment newItem(int position) {
			Fragment fg = new CMSurveyInnerFragment(CMSurveyFragment.this,
					position);
			return fg;
		}

		@Override
		public Fragment getItem(int position) {
			if (mFragments.size() > position) {
				Fragment f = mFragments.get(position);
				if (f != null) {
					return f;
				}
			}

			while (mFragments.size() <= position) {
				mFragments.add(null);
			}

			Fragment f = newItem(position);
			mFragments.set(position, f);

			return f;
		}

		@Override
		public int getCount() {
			return mSurvey.GetItemCount();
		}
	}

	/**
	 * Shows the question at mIndex, reading it through mSurvey.GetItem and writing answers back
	 * through SetAnswer.
	 */
	public static class CMSurveyInnerFragment extends PageFragment implements
			AdapterView.OnItemClickListener {

		private SurveyAdapter mAdapter = null;
		private TextView mTxtCategory = null;
		private TextView mTxtQuestion = null;
		private ListView mLstAnswer = null;
		private EditText mEdtAnswer = null;

		private TSurveyItem mItem = null;

		private int mIndex = 0;
		private CMSurvey mSurvey = null;

		public CMSurveyInnerFragment() {
		}

		/**
		 * Shares the parent's CMSurvey, so answers saved here are the ones the parent checks and
		 * submits.
		 */
		public CMSurveyInnerFragment(CMSurveyFragment parent, int position) {
			super(parent);
			this.mIndex = position;
			this.mSurvey = parent.mSurvey;
		}

		public CMSurveyInnerFragment(BaseFragment parent) {
			super(parent);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.survey, container, false);
			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			mTxtCategory = (TextView) getView().findViewById(R.id.txtcategory);
			mTxtCategory.setVisibility(View.VISIBLE);
			mTxtQuestion = (TextView) getView().findViewById(R.id.txtquestion);
			mEdtAnswer = (EditText) getView().findViewById(R.id.edtanswer);
			mLstAnswer = (ListView) getView().findViewById(R.id.list);

			mAdapter = new SurveyAdapter(getActivity());
			mLstAnswer.setAdapter(mAdapter);
			mLstAnswer.setOnItemClickListener(this);
		}

		/**
		 * mAdapter is set in onActivityCreated, so Show runs only after the views exist.
		 */
		@Override
		protected void onSelected() {
			if (mAdapter != null) {
				Show();
			}
		}

		/**
		 * mItem must come from an earlier Show. SetAnswer takes no question index, so it writes to
		 * the survey's current item. That is why the parent calls Save before Next or Prev.
		 */
		void Save() {
			// 1: single choice, 2: multiple choice, 3: judge, 4: fill in
			switch (mItem.GetType()) {
			case 1:
			case 3: {
				int pos = mLstAnswer.getCheckedItemPosition();
				if (pos >= 0) {
					mSurvey.SetAnswer(pos, true);
				}
				break;
			}
			// Every option is written true or false, so options unchecked since the last save are
			// cleared.
			case 2: {
				SparseBooleanArray array = mLstAnswer.getCheckedItemPositions();
				int nCount = mSurvey.GetItemOptionCount();
				for (int i = 0; i < nCount; i++) {
					if (array.get(i)) {
						mSurvey.SetAnswer(i, true);
					} else {
						mSurvey.SetAnswer(i, false);
					}
				}
				break;
			}
			case 4: {
				mSurvey.SetAnswer(mEdtAnswer.getText().toString());
				break;
			}
			}
		}

		void Show() {
			if (((CMSurveyFragment) mParent).mButNext != null)
				((CMSurveyFragment) mParent).mButNext.setText(R.string.survey_next);

			// A fresh TSurveyItem is filled on each show, so the page reflects the latest stored
			// answer.
			mItem = new TSurveyItem();
			mSurvey.GetItem(mIndex, mItem);

			mTxtCategory.setText(mItem.GetCategory());
			// Fill-in questions (type 4) get no type prefix.
			String mQuestionType = new String();
			if (mItem.GetType() == 1) {
				mQuestionType = getString(R.string.singlequestion) + " ";
			} else if (mItem.GetType() == 2) {
				mQuestionType = getString(R.string.multiplequestion) + " ";
			} else if (mItem.GetType() == 3) {
				mQuestionType = getString(R.string.judgequestion) + " ";
			}
			mTxtQuestion.setText(mQuestionType + mItem.GetQuestion());

			if (mItem.GetType() == 4) {
				mLstAnswer.setVisibility(View.GONE);
				mEdtAnswer.setVisibility(View.VISIBLE);

				// A stored answer is restored only when the current item is complete.
				if (mSurvey.GetCurIsAchieve())
					mEdtAnswer.setText(mItem.GetAnswer());
			} else {
				// The list is emptied before refilling because Show runs every time the page is
				// selected.
				mAdapter.clear();
				mLstAnswer.clearChoices();

				mEdtAnswer.setVisibility(View.GONE);
				mLstAnswer.setVisibility(View.VISIBLE);
				// The choice mode matches how Save reads the list: checked positions for multiple
				// choice, a single checked position otherwise.
				if (mItem.GetType() == 2) {
					mLstAnswer.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				} else {
					mLstAnswer.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				}

				int nOptionCount = mSurvey.GetItemOptionCount();
				for (int i = 0; i < nOptionCount; i++) {
					TSurveyOption option = new TSurveyOption();
					mSurvey.GetItemOption(i, option);

					mAdapter.add(option.GetText());
					if (mSurvey.GetCurIsAchieve() && option.GetCheck()) {
						mLstAnswer.setItemChecked(i, true);
					}
				}

				mAdapter.notifyDataSetChanged();
			}
			getView().invalidate();
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if (mItem.GetType() != 2) {

			}
		}

		private class SurveyAdapter extends BaseAdapter {
			public boolean mbLoading = false;

			private LayoutInflater mInflater = null;
			private ArrayList<String> mLstData = new ArrayList<String>();

			public SurveyAdapter(Context context) {
				mInflater = LayoutInflater.from(context);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Object o = null;
				if (convertView != null) {
					o = convertView.getTag();
				}

				String s = new String();
				if (o != null) {
					s = o.getClass().getSimpleName();
				}

				// A recycled row is reused as the loading row only when its tag's class is
				// ViewFirstLoading.
				if (mbLoading == true) {
					if (convertView == null
							|| !s.equalsIgnoreCase("ViewFirstLoading")) {
						convertView = mInflater.inflate(R.layout.list_loading,
								null);

						CMSurveyListFragment.ViewFirstLoading viewLoad = new CMSurveyListFragment.ViewFirstLoading();
						viewLoad.pbar = (ProgressBar) convertView
								.findViewById(R.id.LoadProgress);
						viewLoad.txt = (TextView) convertView
								.findViewById(R.id.LoadText);

						convertView.setTag(viewLoad);
					} else {
						CMSurveyListFragment.ViewFirstLoading tag = (CMSurveyListFragment.ViewFirstLoading) convertView
								.getTag();
					}
				} else {
					CompoundButton v;
					// A recycled row is reused only when its own id is the compound button's id.
					// Otherwise a new row of the right layout is inflated.
					if (mItem.GetType() == 2) {
						if (convertView == null
								|| convertView.getId() != R.id.lstitem_multiple) {
							convertView = mInflater
									.inflate(
											R.layout.listitem_multiple_choice,
											parent, false);
						}
						v = (CompoundButton) convertView
								.findViewById(R.id.lstitem_multiple);
					} else {
						if (convertView == null
								|| convertView.getId() != R.id.lstitem_single) {
							convertView = mInflater
									.inflate(R.layout.listitem_single_choice,
											parent, false);
						}
						v = (CompoundButton) convertView
								.findViewById(R.id.lstitem_single);
					}

					String item = (String) getItem(position);
					v.setText(item);
				}

				return convertView;
			}

			void clear() {
				mLstData.clear();
			}

			void add(String item) {
				mLstData.add(item);
			}

			public int getCount() {
				// While loading, the list shows one loading row and no data items.
				return mbLoading ? 1 : mLstData.size();
			}

			public Object getItem(int position) {
				return mbLoading ? null : mLstData.get(position);
			}

			public long getItemId(int position) {
				return position;
			}
		}
	}
}
