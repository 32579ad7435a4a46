/*
 * Shows the user's training sign-ins in a pull-to-refresh list and, alongside, tracks the device's
 * position into two static fields. On creation it reads the location if the permission is held, or
 * asks for it. It then sets this fragment as the list data's listener and starts a load through
 * the header, whose onRefresh cancels any pending request and asks again. When data arrives the
 * header closes and the adapter redraws. A tap stores the chosen item in CMGlobal before the
 * detail opens, and leaving the view stops location updates and cancels the request.
 */
package com.soldenor.mlplayer.train;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.CMTrainSignInList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TTrainSignInItem;
import com.soldenor.mlplayer.ui.ListViewCustom;
import com.soldenor.zydx.R;

/**
 * The user's training sign-ins (pull down to reload). A tap opens the sign-in
 * (CMSignInfoFragment, which takes it from CMGlobal.mTrainUIData.signinItem). The device's
 * position (asked for with the location permission) is kept in latitude/longitude for signing in
 * where the training is.
 */
public class CMSignListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener,
		AdapterView.OnItemClickListener, ListViewCustom.OnRefreshListener {
	/**
	 * Both stay 0 until a first fix arrives; being static, they keep the last place after the
	 * fragment goes and are shared by every instance.
	 */
	public static double latitude = 0;
	public static double longitude = 0;

	/**
	 * Survives view re-creation, since onActivityCreated only makes it when it is null; the
	 * adapter reads it directly.
	 */
	private CMTrainSignInList mList;
	private ListViewCustom mListView;
	private final SignAdapter mAdapter = new SignAdapter();

	public static CMSignListFragment newInstance(Bundle bd) {
		CMSignListFragment f = new CMSignListFragment();
		f.setArguments(bd);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ui_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.train_mysignin);
		setLeftBack();
		setRightNaviNone();
		// Activity.checkSelfPermission needs API 23 or higher; the request code 1 is not checked
		// on the way back, so any grant of the first permission reads the location.
		if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			readLocation();
		} else {
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1);
		}
		if (mList == null) {
			mList = new CMTrainSignInList();
		}
		// Set again on each view creation, so finish callbacks reach this fragment.
		mList.SetListener(this);
		mListView = (ListViewCustom) getView().findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setonRefreshListener(this);
		mListView.setEmptyView(getEmptyLayout(1));
		// Starts the first load: the header refresh calls onRefresh, which requests the list.
		mListView.showHeadViewForRefresh();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The result arrays are empty when the permission dialog is interrupted; then nothing is
		// read.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			readLocation();
		}
	}

	@Override
	public void onDestroyView() {
		// Updates are removed here, otherwise the listener would keep writing the static fields
		// after the view is gone.
		LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
			lm.removeUpdates(mLocationListener);
		}
		// Cancels the request so no finish arrives while the view is torn down; a late one still
		// meets the mListView null check.
		mList.Cancel();
		mListView = null;
		super.onDestroyView();
	}

	@Override
	public void onRefresh() {
		// Any pending request is cancelled first, so an older load does not overlap the new one.
		mList.Cancel();
		mList.RequestTrainSigninList("");
	}

	@Override
	protected void emptyRefresh() {
		super.emptyRefresh();
		if (mListView != null) {
			mListView.showHeadViewForRefresh();
		}
	}

	@Override
	public void OnUpdateDataProgress(int nProgress) {
	}

	@Override
	public void OnUpdateDataFinish(int nResult) {
		// A finish after onDestroyView finds no list view and is dropped.
		if (mListView == null) {
			return;
		}
		mListView.onRefreshComplete();
		mAdapter.notifyDataSetChanged();
		showCallbackMsg(nResult);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions count the refresh header, so with one header row position 1 is item 0, and a
		// tap on the header gives -1 and is ignored.
		int index = position - mListView.getHeaderViewsCount();
		if (index < 0 || index >= mList.size()) {
			return;
		}
		TTrainSignInItem item = mList.get(index);
		// CMSignInfoFragment takes the item from here, so it must be set before the fragment is
		// pushed.
		CMGlobal.getInstance().mTrainUIData.signinItem = item;
		((BaseActivity) getActivity()).PushFragmentToDetails(
				CMSignInfoFragment.newInstance(item.GetID(), 0, index));
	}

	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location l) {
			latitude = l.getLatitude();
			longitude = l.getLongitude();
		}
	};

	/** Takes the last known place (GPS first) and follows the places the device reports while the list lives. */
	private void readLocation() {
		LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return;
		}
		// Only the first provider with a last known place sets the fields, and GPS is tried first,
		// so a network fix only counts when GPS has none; both providers still get update
		// requests.
		boolean known = false;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER,
				LocationManager.NETWORK_PROVIDER }) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && !known) {
					mLocationListener.onLocationChanged(l);
					known = true;
				}
				// Zero minimum time and distance ask for every update the provider reports.
				lm.requestLocationUpdates(provider, 0, 0, mLocationListener);
			} catch (SecurityException e) {
				// Without the permission, the remaining provider is not tried either.
				return;
			} catch (IllegalArgumentException e) {
				// no such provider on this device
			}
		}
	}

	private class SignAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reports no rows while there is no list data.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						android.R.layout.simple_list_item_2, parent, false);
			}
			TTrainSignInItem item = mList.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(item.GetTitle());
			((TextView) convertView.findViewById(android.R.id.text2)).setText(item.GetTime() + "  "
					+ item.GetAddress());
			return convertView;
		}
	}
}
