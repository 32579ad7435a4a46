/*
 * Shows a list of subscribable categories and lets the user toggle each one. The adapter finds the
 * top-level category whose type matches the flag passed in, taking case into no account, and takes
 * that category's last front child. The list rows are that child's enabled-subscription children.
 * Tapping a row's button flips the item's subscription flag and redraws the list.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.zydx.R;

public class CMSubscriptionFragment extends BaseFragment {

	/**
	 * The flag is stored under the argument key "flag", and onActivityCreated reads it back to
	 * choose the category.
	 */
	public static CMSubscriptionFragment newInstance(String sflag) {
		CMSubscriptionFragment f = new CMSubscriptionFragment();

		Bundle args = new Bundle();
		args.putString("flag", sflag);
		f.setArguments(args);

		return f;
	}

	private SubscriptionAdapter mSubscriptionAdapter = null;

	public CMSubscriptionFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.content, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setLeftBack();
		setRightNaviNone();
		setTitle(R.string.subscription);

		// The adapter is built once per fragment instance, so a later onActivityCreated reuses it
		// and does not repeat the category search.
		if (mSubscriptionAdapter == null) {
			mSubscriptionAdapter = new SubscriptionAdapter(getActivity(),
					getArguments().getString("flag"));
		}
		
		// The list is looked up through the activity's views, not through this fragment's own
		// view.
		final ListView  list = (ListView) getActivity().findViewById(R.id.listContent);
		list.setAdapter(mSubscriptionAdapter);
	}

	private class SubscriptionAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private CMCategoryItem mCategoryItem = null;

		/**
		 * If sFlag is null or no top item matches, mCategoryItem stays null and the list is empty.
		 * For example, if the matching item has 3 front children, the child at index 2 is used.
		 */
		public SubscriptionAdapter(Context c, String sFlag) {
			mInflater = LayoutInflater.from(c);
			if (sFlag != null) {
				CMCategory pCategory = CMCategory.GetInstance();
				for (int i = 0; i < pCategory.TopItemCount(); i++) {
					CMCategoryItem pItem = pCategory.GetTopItem(i);
					if (pItem != null) {
						if (pItem.GetType().equalsIgnoreCase(sFlag)) {
							mCategoryItem = pItem.GetChildItem(pItem
									.FrontChildItemCount() - 1);
							break;
						}
					}
				}
			}
		}

		@Override
		public int getCount() {
			// A null category gives a count of 0, so getView and getItem are only asked for
			// positions of a real category.
			return (mCategoryItem != null) ? mCategoryItem.EnablesubscriptionChildItemCount()
					: 0;
		}

		@Override
		public Object getItem(int position) {
			return (mCategoryItem != null) ? mCategoryItem
					.GetEnablesubscriptionChildItem(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.listitem_setting, null);

				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.detail = (TextView) convertView.findViewById(R.id.detail);
				holder.settingbutton = (Button) convertView.findViewById(R.id.settingbutton);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CMCategoryItem childItem = (CMCategoryItem) getItem(position);

			holder.name.setText(childItem.GetTitle());
			// The detail line is hidden on every row, including recycled rows.
			holder.detail.setVisibility(View.GONE);
			if (childItem.GetSubscription()) {
				holder.settingbutton.setBackgroundResource(R.drawable.checkbox_large_checked);
			} else {
				holder.settingbutton.setBackgroundResource(R.drawable.checkbox_large_unchecked);
			}
			
			// The click handler reads the item from the button's tag, so it acts on whatever item
			// the row currently shows.
			holder.settingbutton.setTag(childItem);
			holder.settingbutton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CMCategoryItem childItem = (CMCategoryItem)v.getTag();
					if (childItem != null) {
						// notifyDataSetChanged makes getView run again, which swaps the checkbox
						// background to the new state.
						childItem.SetSubscription(!childItem.GetSubscription());
						notifyDataSetChanged();
					}
				}});

			return convertView;
		}

		/**
		 * Caches the row's looked-up views so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView name;
			TextView detail;
			Button settingbutton;
		}
	}
}
