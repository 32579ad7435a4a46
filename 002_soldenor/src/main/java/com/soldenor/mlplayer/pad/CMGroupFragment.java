/*
 * Shows a list of groups: either the user's own groups, with pull-to-refresh, or, when built with
 * bSearch true, a keyword search whose rows offer joining. One CMGroup object holds the data and
 * reports back to this fragment through its update-data and simple-result listeners. GroupAdapter
 * reads rows from that object and adds a trailing more/loading row. LoadData, Search and
 * RequestMore each start a load and set the adapter's mbLoading flag; the finish callbacks clear
 * the flag and redraw the list. mCurrentOp records whether the last membership request was a join
 * or an exit, so OnRequestFinish can pick the message.
 */
package com.soldenor.mlplayer.pad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMWebImageWithCache;
import com.soldenor.mlplayer.MoreAdapter;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.business.CMGroup;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TGroupItem;
import com.soldenor.mlplayer.ui.ListViewCustom;
import com.soldenor.zydx.R;

public class CMGroupFragment extends PageFragment implements ListViewCustom.OnRefreshListener, IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener
{
	private static final int OP_ADDGROUP = 1;
	private static final int OP_EXITGROUP = 2;

	/**
	 * Set by AddGroup or ExitGroup just before the request is sent. OnRequestFinish reads it to
	 * choose the toast; while it is still 0, the toast text stays the empty string.
	 */
	private int mCurrentOp = 0;
	/**
	 * This fragment is both listeners, so list loads end in OnUpdateDataFinish and add/exit
	 * requests end in OnRequestFinish.
	 */
	private CMGroup	mGroup = new CMGroup(this, this);
	private GroupAdapter mAdapter = null;
	private ListViewCustom	mlistView=null;
	private ListView		mList=null;
	private Button			mBut=null;
	private EditText		mName=null;
	/**
	 * Fixed at construction. True selects the search layout and widgets (mName, mList, mBut);
	 * false selects the refreshable list (mlistView). The fields of the other mode stay null.
	 */
	private final boolean	mBSearch;


	public CMGroupFragment()
	{
		// Gives a list-mode fragment with no parent.
		this(null, false);
	}

	public CMGroupFragment(BaseFragment parent, boolean bSearch)
	{
		super(parent);
		mBSearch = bSearch;
	}

	static CMGroupFragment newInstance(BaseFragment parent, boolean bSearch)
	{
		CMGroupFragment THIS = new CMGroupFragment(parent, bSearch);
		return THIS;
	}

	static CMGroupFragment newInstance(BaseFragment parent)
	{
		CMGroupFragment THIS = new CMGroupFragment(parent, false);
		return THIS;
	}


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v;

		if (mBSearch)
			v = inflater.inflate(R.layout.search, container, false);
		else
			v = inflater.inflate(R.layout.list, container, false);

		return v;
	}


	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Stops pending CMGroup work when the views go, because its callbacks use mAdapter, the
		// list views and getActivity().
		if (mGroup != null)
			mGroup.Cancel();
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Built here because it needs the activity as context. LoadData and the finish callbacks
		// dereference mAdapter, so they must not run before this point.
		mAdapter = new GroupAdapter(getActivity());

		if (mBSearch)
		{
			setTitle(R.string.searchgroup);
			setLeftBack();
			setRightNaviNone();

			mName = (EditText)getView().findViewById(R.id.EditSearch);
			mList = (ListView)getView().findViewById(R.id.listSearch);
			mList.setOnItemClickListener(mSearchItemClicklistener);
			mList.setAdapter(mAdapter);
			mBut = (Button)getView().findViewById(R.id.BtnOk);
			mBut.setVisibility(View.VISIBLE);
			mBut.setOnClickListener(mSearchClicklistener);
		}
		else
		{
			mlistView = (ListViewCustom)getView().findViewById(R.id.list);
			mlistView.setonRefreshListener(this);
			mlistView.setOnItemClickListener(mClicklistener);
			mlistView.setAdapter(mAdapter);
		}
	}


	@Override
	public void onSelected()
	{
		Log.e(getClass().getName(), "onSelected ");
		// Runs when this page becomes the selected one and repoints the shared title-bar buttons:
		// the left one reloads my groups, and the right one opens a separate search-mode instance.
		setLeftNaviImg(R.drawable.top_button_update);
		setLeftOnClick(
			new View.OnClickListener() {
				public void onClick(View v) {
					LoadData();
				}
			}
		);
		setRightNaviImg(R.drawable.top_button_search);
		setRightOnClick(mGroupSearchListener);
	}


	//刷新
	@Override
	public void onRefresh()
	{
		LoadData();
	}


	@Override
	public void OnUpdateDataProgress(int nPercent)
	{
	}


	@Override
	public void OnUpdateDataFinish(int Result)
	{
		// Only list mode has the pull-to-refresh view, so search mode skips this step.
		if (mlistView != null)
			mlistView.onRefreshComplete();
		// Clearing mbLoading before the redraw drops the trailing row from getCount, unless more
		// pages remain.
		mAdapter.mbLoading = false;
		mAdapter.notifyDataSetChanged();
		// 0: success, 4: success with no data
		if (Result == 0 || Result == 4)
		{
			if (Result == 4)
				Toast.makeText(getActivity(), getString(R.string.info_empty), Toast.LENGTH_SHORT).show();
		}
		else
			Toast.makeText(getActivity(), getString(R.string.info_fail), Toast.LENGTH_SHORT).show();
	}


	@Override
	public void OnRequestFinish(int Result)
	{
		mAdapter.mbLoading = false;
		// Result 0 is success and any other value is reported as failure.
		String s = new String();

		if (Result == 0)
		{
			if (mCurrentOp == OP_ADDGROUP)
				s = getString(R.string.addgroup_success);
			else if (mCurrentOp == OP_EXITGROUP)
				s = getString(R.string.exitgroup_success);
		}
		else
		{
			if (mCurrentOp == OP_ADDGROUP)
				s = getString(R.string.addgroup_fail);
			else if (mCurrentOp == OP_EXITGROUP)
				s = getString(R.string.exitgroup_fail);
		}

		Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
		mAdapter.notifyDataSetChanged();
	}


	public void LoadData()
	{
		Log.e(getClass().getName(), "LoadData");
		// RequestMyGroup's return value says whether a request was started, and it becomes
		// mbLoading, so the loading row shows only while a request is in flight.
		// notifyDataSetInvalidated makes the list rebuild every row.
		mAdapter.mbLoading = mGroup.RequestMyGroup();
		mAdapter.notifyDataSetInvalidated();
	}


	public class GroupAdapter extends MoreAdapter implements IMCommon.IMGetImageListener, View.OnClickListener
	{
		/**
		 * Given this adapter as its image listener, so finished icon fetches reach OnFinish.
		 */
		private CMWebImageWithCache mWebImage = new CMWebImageWithCache(this);


		public GroupAdapter(Context c)
		{
		    mInflater = LayoutInflater.from(c);
		}


		public void Search(String sKey)
		{
			// The loading state and the redraw follow only when SearchGroup reports that a request
			// was sent; otherwise the list is left unchanged.
			if (mGroup.SearchGroup(sKey))
			{
				mbLoading = true;
				notifyDataSetInvalidated();
			}
		}


		public void AddGroup(String sGroupID)
		{
			mCurrentOp = OP_ADDGROUP;
			mGroup.AddGroup(sGroupID);
		}


		public void ExitGroup(String sGroupID)
		{
			mCurrentOp = OP_EXITGROUP;
			mGroup.ExitGroup(sGroupID);
		}


		public boolean hasMoredata()
		{
			return !mGroup.IsEnd();
		}


		public void RequestMore()
		{
			// Nothing is requested at the end of the data. mbLoading is set only when RequestMore
			// actually starts a request, which keeps the trailing row counted.
			if (mGroup.IsEnd())
				return;
			if (mGroup.RequestMore())
			{
				mbLoading = true;
				notifyDataSetChanged();
			}
		}

		/**
		 * How many items are in the data set represented by this Adapter.
		 *
		 * @return Count of items.
		 */
		public int getCount()
		{
			// The groups, and the trailing more/loading row while more data remains or a request
			// is in flight.
			int count = 0;
			if (mGroup != null)
			{
				count = mGroup.GetItemCount();
				// Example: with 10 groups and more pages left, the count is 11 and position 10 is
				// the more/loading row. With 10 groups, no more pages and no request running, the
				// count is 10.
				if (hasMoredata() || mbLoading)
					count++;
			}
			return count;
		}

		/**
		 * Get the data item associated with the specified position in the data set.
		 *
		 * @param position Position of the item whose data we want within the adapter's
		 * data set.
		 * @return The data at the specified position.
		 */
		public Object getItem(int position)
		{
			if (mGroup != null)
			{
				// Positions at or past GetItemCount belong to the trailing row, which has no item,
				// so null is returned. The item click listeners rely on that null to tell the row
				// apart.
				if (position < mGroup.GetItemCount())
				{
					// A fresh TGroupItem is passed to GetItem for each call, so each caller gets
					// its own object.
					TGroupItem item = new TGroupItem();
					mGroup.GetItem(position, item);
					return item;
				}
			}

			return null;
		}

		/**
		 * Get the row id associated with the specified position in the list.
		 *
		 * @param position The position of the item within the adapter's data set whose row id we want.
		 * @return The id of the item at the specified position.
		 */
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Get a View that displays the data at the specified position in the data set.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Object tag = null;
			if (convertView != null)
				tag = convertView.getTag();

			String s = new String();
			// The class name of the tag tells whether a recycled view can be reused as a group
			// row; only views tagged with a ViewHolder are reused below.
			if (tag != null)
				s = tag.getClass().getSimpleName();

			// This test must match the one in getCount. The last position is the more/loading row
			// only while more data remains or a request is running, and MoreAdapter draws that
			// row.
			if ((hasMoredata() || mbLoading) && position == getCount() - 1)
			{
				convertView = super.getView(position, convertView, parent);
			}
			else
			{
				ViewHolder holder;
				if (convertView != null && s.equalsIgnoreCase("ViewHolder"))
				{
					holder = (ViewHolder)convertView.getTag();
				}
				else
				{
					// Inflated with a null parent, so no layout params from the list are applied.
					convertView = mInflater.inflate(R.layout.listitem_groupinfo, null);
					holder = new ViewHolder();
					holder.image = (ImageView)convertView.findViewById(R.id.leftimage);
					holder.name = (TextView)convertView.findViewById(R.id.name);
					holder.category = (TextView)convertView.findViewById(R.id.category);
					holder.members = (TextView)convertView.findViewById(R.id.members);
					holder.topics = (TextView)convertView.findViewById(R.id.topics);
					holder.replies = (TextView)convertView.findViewById(R.id.replies);
					holder.but = (Button)convertView.findViewById(R.id.but);
					convertView.setTag(holder);
				}

				TGroupItem item = new TGroupItem();
				mGroup.GetItem(position, item);

				holder.image.setImageBitmap(mWebImage.getBitmap(item.GetIcon()));
				holder.name.setText(item.GetName());
				holder.category.setText("(" + item.GetCategory() + ")");

				String sMembers = String.format(mInflater.getContext().getString(R.string.members), item.GetMembers());
				holder.members.setText(sMembers);

				String sTopics = String.format(mInflater.getContext().getString(R.string.topics), item.GetTopics());
				holder.topics.setText(sTopics);

				String sReplies = String.format(mInflater.getContext().getString(R.string.replies), item.GetReplies());
				holder.replies.setText(sReplies);

				holder.but.setTag(item.GetID());
				holder.but.setOnClickListener(this);
				// The per-row button is always hidden. Joining goes through the item-click dialog
				// in search mode instead.
				holder.but.setVisibility(View.GONE);
			}

			return convertView;
		}


		public void OnFinish(int Result, int nID)
		{
			// A successful image load redraws the list so getView asks mWebImage for the icon
			// again; a failed load changes nothing.
			if (Result == 0)
				notifyDataSetChanged();
		}

		public void onClick(View v)
		{
			String sID = (String)v.getTag();
		}

		private class ViewHolder
		{
			ImageView	image;
			TextView	name;
			TextView	category;
			TextView	members;
			TextView	topics;
			TextView	replies;
			Button		but;
		}
	}


	//进入动态
	private AdapterView.OnItemClickListener mClicklistener = new AdapterView.OnItemClickListener()
	{
		// Pops the activity's stacked fragments first. Then a tapped group row, but not the
		// trailing row, opens its detail screen with the group's id, icon, name and category.
		public void onItemClick(AdapterView<?> arg0, View v, int position, long id)
		{
			((BaseActivity)getActivity()).PopFragments();

			TGroupItem item = (TGroupItem)mlistView.getAdapter().getItem(position);
			if (item != null)
			{
				CMGroupDetailFragment fragment;
				fragment = CMGroupDetailFragment.newInstance(item.GetID(), item.GetIcon(), item.GetName(), item.GetCategory());

				((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
			}
		}
	};


	private View.OnClickListener mGroupSearchListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			CMGroupFragment fragment;
			// Pushes a new search-mode instance with no parent, which owns its own CMGroup and
			// adapter.
			fragment = CMGroupFragment.newInstance(null, true);

			((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
		}
	};


	private AdapterView.OnItemClickListener mSearchItemClicklistener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> arg0, View v, int position, long id)
		{
			TGroupItem item = (TGroupItem)mList.getAdapter().getItem(position);
			if (item == null)
			{
				// A null item means the trailing row. Tapping it loads the next page, unless a
				// request is already running or no pages remain.
				if (!mAdapter.mbLoading && mAdapter.hasMoredata())
				{
					mAdapter.RequestMore();
					mAdapter.notifyDataSetChanged();
				}
			} else {
				// A group row asks for confirmation first. Only OK sends AddGroup, and the outcome
				// arrives in OnRequestFinish.
				AlertDialog LDialog = new AlertDialog.Builder(getActivity()).
					setIcon(R.drawable.new_logo).
					setTitle(R.string.addgroup).
					setMessage(String.format(getString(R.string.addgroup_ask), item.GetName())).
					setPositiveButton(getString(R.string.OK),new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int whichButton)
							{
								mAdapter.AddGroup(item.GetID());
							}
						}
					).setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,int whichButton)
							{
							}

						}
					).create();
					LDialog.show();
			}
		}
	};


	private View.OnClickListener mSearchClicklistener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			CMGlobal.HideIME(getActivity(), mName);
			// The key is trimmed, so an all-space entry counts as empty and shows a message
			// instead of searching.
			String sKey = mName.getText().toString().trim();
			if (sKey.length() == 0)
			{
				Toast.makeText(getActivity(), getString(R.string.search_empty), Toast.LENGTH_SHORT).show();
			} else {
				mAdapter.Search(sKey);
			}
		}
	};
}
