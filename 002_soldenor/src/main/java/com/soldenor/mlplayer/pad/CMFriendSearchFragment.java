/*
 * Lets the user search for friends by a typed key and send an add-friend request for a chosen
 * result. Tapping the OK button hides the keyboard, rejects a blank key and starts a search
 * through a CMSearchFriend, which was built with this fragment as both of its listeners. The inner
 * adapter reads rows straight from that search object and adds one trailing row while more pages
 * remain or a load is running. Tapping that trailing row asks for the next page, and tapping a
 * result asks before adding the friend. The search is cancelled when the view is destroyed.
 */
package com.soldenor.mlplayer.pad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMWebImageWithCache;
import com.soldenor.mlplayer.MoreAdapter;
import com.soldenor.mlplayer.business.CMSearchFriend;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TSearchFriendItem;
import com.soldenor.zydx.R;

public class CMFriendSearchFragment extends BaseFragment implements
		IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Search results come back through OnUpdateDataFinish and add-friend outcomes through
	 * OnRequestFinish, because the fragment is passed as both listeners.
	 */
	private CMSearchFriend mSearch = new CMSearchFriend(this, this);

	private FriendSearchAdapter mAdapter = null;
	private ListView mList = null;

	private EditText mName = null;

	public static CMFriendSearchFragment newInstance() {
		CMFriendSearchFragment f = new CMFriendSearchFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.search, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setTitle(R.string.searchfriend);
		setLeftBack();
		setRightNaviNone();

		mName = (EditText) getView().findViewById(R.id.EditSearch);
		mList = (ListView) getView().findViewById(R.id.listSearch);
		mList.setOnItemClickListener(this);
		View but = getView().findViewById(R.id.BtnOk);
		but.setVisibility(View.VISIBLE);
		but.setOnClickListener(this);

		// The adapter needs no list of its own: every count and row is read from mSearch on
		// demand.
		mAdapter = new FriendSearchAdapter(getActivity());
		mList.setAdapter(mAdapter);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (mSearch != null) {
			// Stops the outstanding search or request when the view goes away, since the callbacks
			// below use getActivity() and the adapter.
			mSearch.Cancel();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {

		// getItem returns null for the trailing more/loading row, so a null item means the user
		// tapped that row rather than a result.
		final TSearchFriendItem item = (TSearchFriendItem) mList.getAdapter()
				.getItem(position);
		if (null == item) {
			// Request
			if (!mAdapter.mbLoading && mAdapter.hasMoredata()) {
				mAdapter.RequestMore();
			}
		} else {
			// The item is final so the OK listener can still read its username when the dialog
			// button is pressed later.
			AlertDialog LDialog = new AlertDialog.Builder(getActivity())
					.setIcon(R.drawable.new_logo).setTitle(R.string.addfriend)
					.setMessage(String.format(getString(R.string.addfriend_ask), item.GetFullname()))
					.setPositiveButton(getString(R.string.OK),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Add Friend
									mSearch.AddFriend(item.GetUsername());
								}
							}).setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			LDialog.show();
		}

	}

	@Override
	public void onClick(View v) {
		// Hide
		CMGlobal.getInstance();
		CMGlobal.HideIME(getActivity(), mName);

		String sKey = mName.getText().toString().trim();

		// The key is trimmed first, so input made only of spaces counts as empty and shows a toast
		// instead of starting a search.
		if (0 == sKey.length()) {
			Toast.makeText(getActivity(), getString(R.string.search_empty),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Request
		RequestSearch();

	}

	private void RequestSearch() {
		// The key is read again from the field rather than passed in from onClick. Setting
		// mbLoading makes getCount add the loading row at once.
		String sKey = mName.getText().toString().trim();

		mSearch.Search(sKey);

		mAdapter.mbLoading = true;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void OnUpdateDataFinish(int Result) {

		// The loading flag is cleared before results are reported, so the trailing row stays only
		// if hasMoredata still holds.
		mAdapter.mbLoading = false;
		mAdapter.notifyDataSetChanged();

		// 0: success, 4: nothing found
		if (Result != 0 && Result != 4) {
			// Any code other than 0 or 4 is shown as a search failure.
			Toast.makeText(getActivity(), getString(R.string.searchfail),
					Toast.LENGTH_SHORT).show();
		} else if (Result == 4) {
			Toast.makeText(getActivity(), getString(R.string.nofound),
					Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {

	}

	@Override
	public void OnRequestFinish(int Result) {

		if (Result == 0) {
			Toast.makeText(getActivity(), R.string.addfriend_success,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), R.string.addfriend_fail,
					Toast.LENGTH_SHORT).show();
		}
		// Redraws the list after every add-friend outcome, success or not.
		mAdapter.notifyDataSetChanged();

	}

	private class FriendSearchAdapter extends MoreAdapter implements
			IMCommon.IMGetImageListener {

		/**
		 * The image cache reports finished downloads back to this adapter through OnFinish.
		 */
		private CMWebImageWithCache mWebImage = new CMWebImageWithCache(this);

		/**
		 * Constructor
		 */
		public FriendSearchAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// "More" / loading row
			if ((hasMoredata() || mbLoading) && (position == (getCount() - 1))) {

				// Example: with 10 results and more pages left, getCount is 11 and position 10 is
				// drawn by MoreAdapter.
				return super.getView(position, convertView, parent);

			}

			View view = null;

			// Normal
			if ((null == convertView)
					|| (convertView.getId() != R.id.lstitem_friendsearch)) {
				convertView = mInflater.inflate(R.layout.listitem_friendsearch,
						parent, false);
			}
			view = convertView;

			ImageView leftimage = (ImageView) view
					.findViewById(R.id.leftimage);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView point = (TextView) view.findViewById(R.id.point);
			TextView experience = (TextView) view
					.findViewById(R.id.experience);
			TextView popular = (TextView) view.findViewById(R.id.popular);
			TextView friends = (TextView) view.findViewById(R.id.friends);

			TSearchFriendItem pItem = (TSearchFriendItem) getItem(position);

			// The icon is looked up through the cache. OnFinish redraws the rows once a download
			// succeeds.
			leftimage.setImageBitmap(mWebImage.getBitmap(pItem.GetIcon()));

			title.setText(pItem.GetFullname());

			point.setText(String.format(getString(R.string.point), pItem.GetPoint()));
			experience.setText(String.format(getString(R.string.experience), pItem.GetExperience()));
			popular.setText(String.format(getString(R.string.popular), pItem.GetPopular()));
			friends.setText(String.format(getString(R.string.friends), pItem.GetFriends()));

			// Hide
			friends.setVisibility(View.GONE);

			return view;
		}

		@Override
		public void RequestMore() {

			if (hasMoredata()) {
				// The loading flag is set only when the search accepts the request for another
				// page.
				if (mSearch.RequestMore()) {
					mbLoading = true;
					notifyDataSetChanged();
				}
			}

		}

		@Override
		public boolean hasMoredata() {

			return (mSearch != null && !mSearch.IsEnd());
		}

		@Override
		public int getCount() {

			if (null == mSearch) {
				return 0;
			}

			// Example: 20 results with the search not at its end gives 21 rows, the last being the
			// more row.
			int nCount = mSearch.GetItemCount();

			if (hasMoredata() || mbLoading) {
				nCount++;
			}

			return nCount;
		}

		@Override
		public Object getItem(int position) {

			if (null == mSearch) {
				return null;
			}

			// "More" / loading row
			if ((hasMoredata() || mbLoading) && (position == (getCount() - 1))) {
				return null;
			}

			// A new TSearchFriendItem is filled by GetItem on every call, and the adapter keeps no
			// items of its own.
			TSearchFriendItem pItem = new TSearchFriendItem();

			mSearch.GetItem(position, pItem);

			return pItem;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void OnFinish(int Result, int nID) {

			// Only successful downloads trigger a redraw. Failures leave rows as they are.
			if (Result == 0) {
				// Reload
				notifyDataSetChanged();
			}

		}

	}

}
