/*
 * Builds the user-centre side menu: a profile header filled from the CMMyInfo singleton and a
 * fixed six-row list of shortcuts. onActivityCreated binds the header views, creates the adapter,
 * fills the header through updateView and then adds the rows in loadList. Row clicks are
 * dispatched by list position through mClicklistener, which opens detail fragments or logs out.
 * The adapter re-reads the counts shown on the first four rows from their singletons each time a
 * row is drawn, so onResume only needs to notify it to refresh the badges.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldenor.mlplayer.CMMyCenterFragment.CMMyCenterItem;
import com.soldenor.mlplayer.business.CMCourseDownload;
import com.soldenor.mlplayer.business.CMFavorites;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.ui.RoundImageView;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

import java.util.ArrayList;
import java.util.List;

public class MainMenuFragment extends BaseFragment {
	// 头像
	RoundImageView headImg = null;
	TextView textName = null;
	TextView rankTitle = null;
	ProgressBar rankBar = null;
	TextView textJob = null;
	TextView rankBarText = null;
	TextView textCredit = null;
	// listview
	ListView listView = null;

	ImageView levelOne = null;
	ImageView levelTwo = null;
	ImageView levelThree = null;
	ImageView levelFour = null;
	ImageView levelFive = null;

	/**
	 * The singleton is captured once when the fragment is created, and every header refresh reads
	 * its current values.
	 */
	CMMyInfo mInfo = CMMyInfo.GetInstance();

	private MyCenterAdapter mAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent; the views inside it are looked up later in
		// onActivityCreated through getView().
		View v = inflater.inflate(R.layout.main_left_menu, null);
		return v;

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		headImg = (RoundImageView) getView().findViewById(R.id.headimage);
		textName = (TextView) getView().findViewById(R.id.name);
		rankTitle = (TextView) getView().findViewById(R.id.rank_title);
		rankBar = (ProgressBar) getView().findViewById(R.id.myprbar);
		rankBarText = (TextView) getView().findViewById(R.id.my_text_bar);
		textJob = (TextView) getView().findViewById(R.id.job);
		textCredit = (TextView) getView().findViewById(R.id.credit);
		listView = (ListView) getView().findViewById(R.id.list);
		listView.setDividerHeight(0);
		levelOne = (ImageView) getView().findViewById(R.id.levelone);
		levelTwo = (ImageView) getView().findViewById(R.id.leveltwo);
		levelThree = (ImageView) getView().findViewById(R.id.levelthree);
		levelFour = (ImageView) getView().findViewById(R.id.levelfour);
		levelFive = (ImageView) getView().findViewById(R.id.levelfive);
		// The adapter must exist before updateView runs, because updateView calls
		// notifyDataSetChanged on it.
		mAdapter = new MyCenterAdapter(getActivity(), 0);
		updateView();
		loadList();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the list on return so the download, favourite and record counts shown in the
		// badges pick up changes made in other screens.
		mAdapter.notifyDataSetChanged();
	}

	// Each tier covers five levels; fill as many stars as the level within its tier
	private void setLevel() {
		// Example: level 7 falls in the second tier, and 7 % 10 - 5 gives 2 filled stars. Level 10
		// hits the modulo-zero case and gets 5. Level 0 also takes the first tier's zero case and
		// shows 5 filled stars.
		int level = mInfo.GetLevel();
		if (level <= 5) {
			int two = level % 5 == 0 ? 5 : level % 5;
			setImageView(two, R.drawable.levelone, R.drawable.levelone_finish);
		} else if (level <= 10) {
			int two = level % 10 == 0 ? 5 : level % 10 - 5;
			setImageView(two, R.drawable.leveltwo, R.drawable.leveltwo_finish);
		} else if (level <= 15) {
			int two = level % 15 == 0 ? 5 : level % 15 - 10;
			setImageView(two, R.drawable.levelthree,
					R.drawable.levelthree_finish);
		} else if (level <= 20) {
			int two = level % 20 == 0 ? 5 : level % 20 - 15;
			setImageView(two, R.drawable.levelfour, R.drawable.levelfour_finish);
		} else {
			// The last tier's arithmetic yields 1 to 5 only for levels 21 to 25; a level of 26
			// gives 26 % 25 - 20 = -19.
			int two = level % 25 == 0 ? 5 : level % 25 - 20;
			setImageView(two, R.drawable.levelfive, R.drawable.levelfive_finish);
		}

	}

	/**
	 * Assumes num is between 0 and 5. The first num stars get the finished drawable and the rest
	 * get the plain one, so a value outside that range leads to an out-of-range list index.
	 */
	private void setImageView(int num, int levelone, int leveloneFinish) {
		List<ImageView> list = new ArrayList<ImageView>();
		list.add(levelOne);
		list.add(levelTwo);
		list.add(levelThree);
		list.add(levelFour);
		list.add(levelFive);

		for (int i = 0; i < num; i++) {
			list.get(i).setImageResource(leveloneFinish);
		}
		if (num < 5) {
			for (int i = num; i < 5; i++) {
				list.get(i).setImageResource(levelone);
			}
		}
	}

	public void updateView() {
		WebImageCache.getInstance().loadBitmap(headImg,
				mInfo.GetHeadimage(), R.drawable.default_user_big);
		textName.setText(mInfo.GetFullName());
		rankTitle.setText(getString(R.string.mtitle) + mInfo.GetTitle());
		// The bar is scaled to the current level band. For example, a band minimum of 100, a next
		// value of 200 and a value of 150 give max 100, progress 50 and the label "150/199".
		rankBar.setMax(mInfo.GetNextvalue() - mInfo.GetCurrentminvalue());
		rankBar.setProgress(mInfo.GetValue() - mInfo.GetCurrentminvalue());
		rankBarText.setText(String.valueOf(mInfo.GetValue()) + "/"
				+ String.valueOf(mInfo.GetNextvalue() - 1));
		textJob.setText(getString(R.string.jobnum) + mInfo.GetPosition());
		textCredit.setText(getString(R.string.credit_d)
				+ String.valueOf(mInfo.GetCredit()));

		mAdapter.notifyDataSetChanged();
		// Also redraws the list and stars, so calling this after profile data changes refreshes
		// the whole header.
		setLevel();
	}

	/**
	 * Adds the rows in a fixed order. mClicklistener and the adapter's badge logic both depend on
	 * that order through positions 0 to 5, so inserting or reordering rows means changing all
	 * three places.
	 */
	private void loadList() {
		CMMyCenterItem item = new CMMyCenterItem();
		item.title = getString(R.string.mywork);
		item.icon = R.drawable.center_course;
		// These value strings are taken once here; the adapter only checks whether they are empty
		// and shows counts it re-reads live.
		item.value = String.valueOf(mInfo.GetPositionCourseCount());
		item.listener = new View.OnClickListener() {
			public void onClick(View v) {
				BaseFragment fragment = CMBrowserNewFragment.newInstance(-2,
						getString(R.string.mywork));
				((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
			}
		};
		mAdapter.add(item);

		// my learn
		item = new CMMyCenterItem();
		item.title = getString(R.string.mylearnfile);
		item.icon = R.drawable.center_studyrecord;
		item.value = String.valueOf(mInfo.GetStudyrecord());
		item.listener = new View.OnClickListener() {
			public void onClick(View v) {
				BaseFragment fragment = CMRecentContentFragment
						.newInstance(getString(R.string.mylearnfile));
				((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
			}
		};
		mAdapter.add(item);

		// my down load
		item = new CMMyCenterItem();
		item.title = getString(R.string.mydownload);
		item.icon = R.drawable.center_download;
		item.value = String.valueOf(CMCourseDownload.GetInstance()
				.GetItemCount());
		item.listener = new View.OnClickListener() {
			public void onClick(View v) {
				BaseFragment fragment = CMCourseDownloadFragment.newInstance();
				((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
			}
		};
		mAdapter.add(item);

		// my fav
		item = new CMMyCenterItem();
		item.title = getString(R.string.myfavorite);
		item.icon = R.drawable.center_myfavorites;
		item.value = String.valueOf(CMFavorites.GetInstance().size());
		item.listener = new View.OnClickListener() {
			public void onClick(View v) {
				BaseFragment fragment = CMFavoriteFragment
						.newInstance(getString(R.string.myfavorite));
				((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
			}
		};
		mAdapter.add(item);

		// my qa
		item = new CMMyCenterItem();
		item.title = getString(R.string.myqa);
		item.icon = R.drawable.center_myqa;
		// An empty value keeps the badge hidden for this row and for the logout row.
		item.value = "";
		item.listener = new View.OnClickListener() {
			public void onClick(View v) {
				BaseFragment fragment = CMQAListFragment.newInstance(
						1, null);
				((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
			}
		};
		mAdapter.add(item);

		item = new CMMyCenterItem();
		item.title = getString(R.string.logout);
		item.icon = R.drawable.center_logout;
		item.value = "";
		item.listener = new View.OnClickListener() {
			public void onClick(View v) {
				CMGlobal.getInstance().LogOut(getActivity());
			}
		};
		mAdapter.add(item);
		// Adds the item click listener after attaching the adapter; the listener, not the per-item
		// listener fields, handles row taps here.
		if (listView != null && mAdapter != null)
			listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(mClicklistener);
	}

	/**
	 * The position branches mirror the order in loadList: work, learning record, downloads,
	 * favourites, Q&A, then logout at 5.
	 */
	private AdapterView.OnItemClickListener mClicklistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if (position == 0) {
				BaseFragment fragment = CMBrowserNewFragment.newInstance(-2,
						getString(R.string.mywork));
				((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
			} else if (position == 1) {
				BaseFragment fragment = CMRecentContentFragment
						.newInstance(getString(R.string.mylearnfile));
				((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
			} else if (position == 2) {
				BaseFragment fragment = CMCourseDownloadFragment.newInstance();
				((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
			} else if (position == 3) {
				BaseFragment fragment = CMFavoriteFragment
						.newInstance(getString(R.string.myfavorite));
				((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
			} else if (position == 4) {
				BaseFragment fragment = CMQAListFragment
						.newInstance(1, null);
				((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
			} else if (position == 5) {
				CMGlobal.getInstance().LogOut(getActivity());
			}
		}

	};

	public class MyCenterAdapter extends ArrayAdapter<CMMyCenterItem> {
		private LayoutInflater mInflater = null;

		public MyCenterAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Inflates and tags a new row only when no recycled view is supplied; a recycled view is
		 * assumed to carry a ViewApp tag from an earlier inflation.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View ret = null;

			if (convertView == null) {
				ret = mInflater.inflate(R.layout.listitem_main_head,
						null);
				ViewApp holder = new ViewApp();
				holder.txt = (TextView) ret.findViewById(R.id.text);
				holder.icon = (ImageView) ret.findViewById(R.id.leftimage);
				holder.value = (TextView) ret.findViewById(R.id.value);
				holder.right = (ImageView) ret.findViewById(R.id.rightimage);
				ret.setTag(holder);
			} else {
				// If view was cached, use the values
				ret = convertView;
			}
			ViewApp holder = (ViewApp) ret.getTag();
			CMMyCenterItem pItem = getItem(position);
			// A missing item makes the method return null instead of the inflated row.
			if (pItem == null) {
				ret = null;
			} else {
				// The right-hand arrow is hidden on every row.
				holder.right.setVisibility(View.GONE);
				WebImageCache.getInstance()
						.loadBitmap(holder.icon, null, pItem.icon);
				holder.txt.setText(pItem.title);
				// For rows 0 to 3 the badge shows a live count and is hidden when that count is 0.
				// For example, with no favourites the favourites badge is hidden even though its
				// loaded value string was "0".
				if (pItem.value.length() > 0) {
					holder.value.setVisibility(View.VISIBLE);
					if (position == 0) {
						if (mInfo.GetPositionCourseCount() == 0)
							holder.value.setVisibility(View.GONE);
						else
							holder.value.setText(String.valueOf(mInfo
									.GetPositionCourseCount()));
					} else if (position == 1) {
						if (0 == mInfo.GetStudyrecord())
							holder.value.setVisibility(View.GONE);
						else
							holder.value.setText(String.valueOf(mInfo
									.GetStudyrecord()));
					} else if (position == 2) {
						if (CMCourseDownload.GetInstance().GetItemCount() == 0)
							holder.value.setVisibility(View.GONE);
						else
							holder.value.setText(String
									.valueOf(CMCourseDownload.GetInstance()
											.GetItemCount()));
					} else if (position == 3) {
						if (CMFavorites.GetInstance().size() == 0)
							holder.value.setVisibility(View.GONE);
						else
							holder.value.setText(String.valueOf(CMFavorites
									.GetInstance().size()));
					}
				} else {

					holder.value.setVisibility(View.GONE);
				}

			}
			return ret;
		}

		class ViewApp {

			TextView txt;

			ImageView icon;

			TextView value;

			ImageView right;

		}

	}
}
