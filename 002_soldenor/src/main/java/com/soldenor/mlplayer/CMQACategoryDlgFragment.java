/*
 * Shows question categories in a two-level expandable list and returns the chosen category's id to
 * the host activity as a fragment result. The inner adapter reads groups and children from the
 * shared CMQACategory instance and also acts as that instance's update listener and as the list's
 * group and child click listener. When no categories are cached, it asks for an update and shows a
 * single loading row until OnUpdateDataFinish clears the loading flag. Tapping a group row,
 * tapping a child, or choosing the context menu entry puts the category id under "category" and
 * finishes the fragment. onDestroyView cancels any pending update and detaches the listener.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMQACategory;
import com.soldenor.mlplayer.business.CMQACategoryItem;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

public class CMQACategoryDlgFragment extends BaseFragment {
	private static final int CMD_CHOOSE = 1;

	/**
	 * Caches the title and expand icon views of a category row in the row's tag.
	 */
	static class ViewHolder {
		TextView text;
		ImageView image;
	}

	/**
	 * While mbLoading is true it reports one group with no children, so the list shows only the
	 * loading row.
	 */
	public class QACatetoryAdapter extends BaseExpandableListAdapter
			implements IMCommon.IMUpdateDataListener,ExpandableListView.OnGroupClickListener,ExpandableListView.OnChildClickListener {

		private LayoutInflater mInflater;
		private Context mContext;
		public boolean mbLoading = false;

		public QACatetoryAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
			mContext = c;
		}

		public void OnUpdateDataProgress(int nPercent) {

		}

		/**
		 * Results that arrive after the view is gone are ignored; otherwise loading ends, the list
		 * is refreshed and a non-zero result shows a failure toast.
		 */
		public void OnUpdateDataFinish(int Result) {

			if (CMQACategoryDlgFragment.this.getView() == null) {
				return;
			}
			mbLoading = false;
			notifyDataSetChanged();
			if(0 != Result){
				Toast.makeText(mContext, mContext.getString(R.string.category_fail), Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Cached categories are shown at once; only an empty cache triggers UpdateData and the
		 * loading state.
		 */
		public void LoadData() {
			mbLoading = 0 == mContenthandler.GetItemCount();
			if (0 == mContenthandler.GetItemCount()) {
				mContenthandler.UpdateData();
			}
			notifyDataSetChanged();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			CMQACategoryItem pitem = mContenthandler.GetTopItem(groupPosition);
			return pitem.GetChildItem(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (mbLoading)
				return 0;
			CMQACategoryItem pitem = mContenthandler.GetTopItem(groupPosition);
			return pitem.ChildItemCount();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mContenthandler.GetTopItem(groupPosition);
		}

		@Override
		public int getGroupCount() {
			// While loading, a single group row shows the loading layout.
			if (mbLoading)
				return 1;
			return mContenthandler.TopItemCount();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {
			if (mbLoading) {
				// The loading row is inflated fresh each time and tagged with a String so it is
				// never taken for a ViewHolder.
				convertView = mInflater.inflate(R.layout.list_loading, null);
				convertView.setTag("loading");
			} else {
				ViewHolder holder;
				// the loading placeholder is tagged with a String and must not be reused
				if ((convertView == null)
						|| (convertView.getTag() instanceof String)) {

					convertView = mInflater.inflate(R.layout.listitem_category,
							parent, false);
					holder = new ViewHolder();
					holder.text = (TextView) convertView
							.findViewById(R.id.title);
					holder.image = (ImageView) convertView
							.findViewById(R.id.expand);
					// The icon's tag holds the group position, set on every bind, so tapping the
					// icon expands or collapses that group instead of selecting it.
					holder.image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							int position = (Integer) v.getTag();

							if (mlistView.isGroupExpanded(position)) {
								mlistView.collapseGroup(position);
							} else {
								mlistView.expandGroup(position);
							}
						}
					});

				} else {

					holder = (ViewHolder) convertView.getTag();
				}

				CMQACategoryItem pItem = (CMQACategoryItem) getGroup(groupPosition);

				// The row text is the title followed by the question count in brackets, for
				// example "Title(12)".
				String sText = pItem.GetCategoryTitle() + String.format("(%d)", pItem.GetQuestioncount());
				holder.text.setText(sText);
				holder.image.setTag(groupPosition);
				if (isExpanded) {
					WebImageCache.getInstance().loadBitmap(holder.image, null,
							R.drawable.item_expand);
				} else {
					WebImageCache.getInstance().loadBitmap(holder.image, null,
							R.drawable.item_contract);
				}
				// The holder is stored as the tag so a recycled view skips inflation and lookup.
				convertView.setTag(holder);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_category,
						parent, false);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.title);
				holder.image = (ImageView) convertView.findViewById(R.id.expand);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CMQACategoryItem pItem = (CMQACategoryItem) getChild(groupPosition,childPosition);

			String sText = pItem.GetCategoryTitle() + String.format("(%d)", pItem.GetQuestioncount());
			holder.text.setText(sText);
			// Child rows hide the expand icon because children have no further level.
			holder.image.setVisibility(View.GONE);
			convertView.setTag(holder);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Choosing a child returns its id and finishes, and returning true marks the click as
		 * handled.
		 */
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
									int childPosition, long id) {
			CMQACategoryItem pItem = (CMQACategoryItem) getChild(groupPosition, childPosition);
			Intent intent = new Intent();
			intent.putExtra("category", pItem.GetID());
			Toast.makeText(mInflater.getContext(), String.format(getString(R.string.qacatchoose), pItem.GetCategoryTitle()), Toast.LENGTH_SHORT).show();
			((BaseActivity)getActivity()).setFragmentResult(Activity.RESULT_OK, intent);
			CMQACategoryDlgFragment.this.finish();
			return true;
		}

		/**
		 * Taps on the loading row are consumed so nothing is selected while data loads.
		 */
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			if (mbLoading) {
				return true;
			}
			// Views that are not a LinearLayout return false and fall through to the list's
			// default group handling.
			if (!(v instanceof LinearLayout)) {
				return false;
			}

			CMQACategoryItem pItem = (CMQACategoryItem) getGroup(groupPosition);
			Intent intent = new Intent();
			intent.putExtra("category", pItem.GetID());
			Toast.makeText(mInflater.getContext(), String.format(getString(R.string.qacatchoose), pItem.GetCategoryTitle()), Toast.LENGTH_SHORT).show();
			((BaseActivity)getActivity()).setFragmentResult(Activity.RESULT_OK, intent);
			CMQACategoryDlgFragment.this.finish();
			return true;
		}
	}

	static CMQACategoryDlgFragment newInstance() {
		CMQACategoryDlgFragment f = new CMQACategoryDlgFragment();
		return f;
	}

	private ExpandableListView mlistView = null;
	private CMQACategory mContenthandler = null;

	private QACatetoryAdapter mAdapter = null;

	public CMQACategoryDlgFragment() {
		mlistView = null;
		mContenthandler = null;
		mAdapter = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.qacategorydlg, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.qacategory1);
		setLeftBack();
		setRightNaviNone();
		// The list is registered so long presses build the choose entry in onCreateContextMenu.
		mlistView = (ExpandableListView) getView().findViewById(R.id.list);
		registerForContextMenu(mlistView);

		mAdapter = new QACatetoryAdapter(getActivity());
		mContenthandler = CMQACategory.GetInstance();
		// The adapter must be the listener before LoadData, because LoadData may start the update
		// whose finish callback refreshes it.
		mContenthandler.SetListener(mAdapter);

		mlistView.setAdapter(mAdapter);
		mlistView.setOnGroupClickListener(mAdapter);
		mlistView.setOnChildClickListener(mAdapter);
		mAdapter.LoadData();
	}

	/**
	 * Pending updates are cancelled and the listener is cleared so no callback reaches an adapter
	 * without a view.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mContenthandler != null) {
			mContenthandler.CancelUpdate();
			mContenthandler.SetListener(null);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {

		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		if (info == null)
			return;
		int groupPosition = ExpandableListView
				.getPackedPositionGroup(info.packedPosition);
		int childPosition = ExpandableListView
				.getPackedPositionChild(info.packedPosition);
		// A packed position with no group and no child gives no entry; a child position below zero
		// means a group row was pressed.
		if (groupPosition < 0 && childPosition < 0) {
			return;
		}
		CMQACategoryItem pItem ;
		if(childPosition < 0 ){
			pItem =  (CMQACategoryItem) mAdapter.getGroup(groupPosition);
		}else{
			pItem =  (CMQACategoryItem) mAdapter.getChild(groupPosition, childPosition);
		}
		MenuItem item = menu.add(Menu.NONE, CMD_CHOOSE, Menu.NONE, String.format(getString(R.string.qacatchoose), pItem.GetCategoryTitle()));
		// The click handler reads the positions again from the menu item's own info and returns
		// the same result as a normal tap, without the toast.
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				CMQACategoryItem pItem ;
				ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo)item.getMenuInfo();
				int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition);
				int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition);
				if(groupPosition < 0 && childPosition < 0){
					return false;
				}

				if(childPosition < 0){
					pItem =  (CMQACategoryItem) mAdapter.getGroup(groupPosition);
				}else{
					pItem =  (CMQACategoryItem) mAdapter.getChild(groupPosition, childPosition);
				}
				Intent intent = new Intent();
				intent.putExtra("category", pItem.GetID());
				((BaseActivity)getActivity()).setFragmentResult(Activity.RESULT_OK, intent);
				finish();
				return true;
			}

		});
	}
}
