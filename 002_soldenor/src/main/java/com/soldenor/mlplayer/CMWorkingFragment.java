/*
 * Shows a pull-to-refresh list of items requested through CMBrowser.RequestPisitionCourse, using
 * WorkingAdapter as both the data holder and the listener for load results. The fragment keeps the
 * CMBrowser in mBrowser so it can cancel a request in flight on refresh or when the view is
 * destroyed. Tapping an item pops the fragments and passes the item to SelectItem. An empty-state
 * text view appears when the list is empty or the result is 4.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.ui.ListViewCustom;
import com.soldenor.zydx.R;

public class CMWorkingFragment extends BaseFragment implements
		ListViewCustom.OnRefreshListener {

	private WorkingAdapter mWorkingAdapter = null;
	private ListViewCustom mlistView = null;
	private CMBrowser mBrowser = null;
	private TextView mImage = null;

	/**
	 * The title is read back in onActivityCreated.
	 */
	public static CMWorkingFragment newInstance(String title) {
		CMWorkingFragment f = new CMWorkingFragment();
		Bundle b = new Bundle();
		b.putString("title", title);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ui_list, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle extras = getArguments();
		if (extras != null) {
			setTitle(extras.getString("title"));
		}
		setLeftBack();
		setRightNaviNone();
		mImage = (TextView) getView().findViewById(R.id.browser_nullp);

		if (mWorkingAdapter == null) {
			mWorkingAdapter = new WorkingAdapter(getActivity(), "");
		}
		mlistView = (ListViewCustom) getView().findViewById(R.id.list);
		mWorkingAdapter = new WorkingAdapter(getActivity(), "");
		mlistView.setAdapter(mWorkingAdapter);
		mlistView.setOnItemClickListener(mClicklistener);
		mlistView.setonRefreshListener(this);

		// Data is loaded only when the adapter is empty; the wait indicator started here is
		// cancelled in OnUpdateDataFinish.
		if (mWorkingAdapter.getCount() <= 0) {
			mWorkingAdapter.LoadData();
			startWait();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mBrowser != null){
			mBrowser.Cancel();
		}
		// After mlistView is nulled, OnUpdateDataFinish skips onRefreshComplete because of its
		// null check.
		mlistView.setAdapter(null);
		mlistView = null;
	}

	public class WorkingAdapter extends ItemAdapter implements
			IMCommon.IMUpdateDataListener {

		public WorkingAdapter(Context context, String key) {
			super(context, key);
		}

		/**
		 * The handler is created once and reused, with this adapter as its listener; mBrowser
		 * keeps a typed reference so onRefresh and onDestroyView can cancel it.
		 */
		public void LoadData() {
			if (mWorkingAdapter.mContenthandler == null) {
				mWorkingAdapter.mContenthandler = new CMBrowser(this);
			}
			mBrowser = (CMBrowser) mWorkingAdapter.mContenthandler;
			mBrowser.RequestPisitionCourse();
			notifyDataSetChanged();
		}

		@Override
		public void OnUpdateDataProgress(int nPercent) {
		}

		@Override
		public void OnUpdateDataFinish(int Result) {
			cancelWait();
			if (mlistView != null) {
				mlistView.onRefreshComplete();
			}
			mWorkingAdapter.mbLoading = false;
			mWorkingAdapter.notifyDataSetChanged();
			mImage.setVisibility(View.GONE);
			// 0 and 4 are not treated as failures; any other code shows a failure toast. In both
			// branches the empty view shows when there are no items, and 4 shows it regardless:
			// with Result 4 and 3 items there is no toast, yet the empty view is visible.
			if (Result != 0 && Result != 4) {
				Toast.makeText(getActivity(), getString(R.string.category_fail),
						Toast.LENGTH_SHORT).show();
				if (mWorkingAdapter != null && mWorkingAdapter.getCount() <= 0) {
					mImage.setVisibility(View.VISIBLE);
				}
			} else {
				if (mWorkingAdapter != null && mWorkingAdapter.getCount() <= 0) {
					mImage.setVisibility(View.VISIBLE);
				}
				if (Result == 4) {
					mImage.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	private AdapterView.OnItemClickListener mClicklistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) {
			if (mWorkingAdapter != null) {
				((BaseActivity) getActivity()).PopFragments();
				mWorkingAdapter.SelectItem((TBrowserItem) mlistView
						.getAdapter().getItem(position));
			}
		}
	};

	@Override
	public void onRefresh() {
		// The request in flight is cancelled before a new one starts, so two loads do not overlap.
		if(mBrowser != null){
			mBrowser.Cancel();
		}	
		mWorkingAdapter.LoadData();
	}

}
