/*
 * Shows one pad-screen list of microblog messages, chosen by a "type" argument: latest public
 * posts, private messages, the user's own posts, or replies. Each load, delete and reply request
 * goes through the shared mMicroblog object, which holds the items and calls back into this
 * fragment when a request ends. While a request runs, the adapter's mbLoading flag adds a footer
 * row, and each finish callback clears it. Tapping a row opens a reply detail or a private-message
 * dialog, and a successful post from the edit button triggers a reload through onFragmentResult.
 */
package com.soldenor.mlplayer.pad;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMWebImageWithCache;
import com.soldenor.mlplayer.MoreAdapter;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.business.CMMicroblog;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TMessageItem;
import com.soldenor.mlplayer.ui.ListViewCustom;
import com.soldenor.zydx.R;

public class CMMicroBlogListFragment extends PageFragment implements
		BaseActivity.OnFragmentResultListener, ListViewCustom.OnRefreshListener,
		IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener {
	/**
	 * List types stored in the "type" argument; mreply (3) lies outside the range that LoadData
	 * handles, so that list is filled only through GetReply.
	 */
	public static final int mpublic = 0;// 最新微博
	public static final int mprivate = 1;// 私信
	public static final int mself = 2;
	public static final int mreply = 3; // 评论
	private ListViewCustom mlistView = null;
	private MicroblogAdapter mAdapter = null;
	/**
	 * Passes this fragment as both callback arguments, so load, delete and reply results all come
	 * back to this class.
	 */
	private CMMicroblog mMicroblog = new CMMicroblog(this, this);
	/**
	 * Defaults to mpublic when no arguments are set.
	 */
	private int mType = 0;

	public CMMicroBlogListFragment() {
	}

	public CMMicroBlogListFragment(BaseFragment parent) {
		super(parent);
	}

	static CMMicroBlogListFragment newInstance(BaseFragment parent, int type) {
		CMMicroBlogListFragment THIS = new CMMicroBlogListFragment(parent);
		Bundle bd = new Bundle();
		bd.putInt("type", type);
		THIS.setArguments(bd);
		return THIS;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bd = getArguments();
		if (bd != null) {
			mType = bd.getInt("type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.list, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is created here, and LoadData and the finish callbacks write to mAdapter, so
		// they rely on this having run first.
		mAdapter = new MicroblogAdapter(getActivity());
		mlistView = (ListViewCustom) getView().findViewById(R.id.list);
		mlistView.setAdapter(mAdapter);
		mlistView.setOnItemClickListener(mClicklistener);
		mlistView.setonRefreshListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mMicroblog != null) {
			// Cancels any request still running for this list when its view is torn down.
			mMicroblog.Cancel();
		}
	}

	@Override
	public void onSelected() {
		Log.e(this.getClass().getName(), "onSelected ");
		this.setLeftNaviImg(R.drawable.top_button_update);
		this.setLeftOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoadData();
			}
		});
		// Clears the right button first so a list of another type never keeps the edit button;
		// only the mself list gets it back.
		this.setRightNaviNone();
		if (mType == mself) {
			this.setRightNaviImg(R.drawable.top_button_edit);
			this.setRightOnClick(mNewMessageListener);
		}
		// Loads automatically only on first selection of an empty list; the reply list is skipped
		// because it needs a message id through GetReply.
		if (mMicroblog.GetItemCount() <= 0 && mType != mreply) {
			LoadData();
		}
	}

	private AdapterView.OnItemClickListener mClicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long id) {
			// A null item is the loading or "more" footer row, which has no message to open.
			if (mlistView.getAdapter().getItem(position) == null) {
				return;
			}
			((BaseActivity) getActivity()).PopFragments();
			if (mType == mpublic) {// 全部最新微博
				TMessageItem item = (TMessageItem) mlistView.getAdapter()
						.getItem(position);
				CMReplyFragment fragment = CMReplyFragment.newInstance(
						mpublic, item);
				((BaseActivity) getActivity())
						.PushFragmentToDetailsWithPopAll(fragment);
			} else if (mType == mself) {// 个人微博
				TMessageItem item = (TMessageItem) mlistView.getAdapter()
						.getItem(position);
				CMReplyFragment fragment = CMReplyFragment.newInstance(mself,
						item);
				((BaseActivity) getActivity())
						.PushFragmentToDetailsWithPopAll(fragment);
			} else if (mType == mprivate) {// 新私信
				// For private messages a type-1 publish dialog opens, prefilled with the sender's
				// full name and username so the answer goes back to that sender.
				TMessageItem msg = (TMessageItem) mlistView.getAdapter().getItem(position);
				CMPublishMessageFragment fragment = CMPublishMessageFragment.newInstance(1, "",msg.GetSender_fullname(),msg.GetSender_username());
				((BaseActivity) getActivity()).ShowDialogFragment(fragment);
			}
		}
	};

	private View.OnClickListener mNewMessageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Type 0 means a public post; request code 1 routes the result to onFragmentResult,
			// which reloads when the dialog reports 1.
			CMPublishMessageFragment fragment = CMPublishMessageFragment.newInstance(0,"","","");
			((BaseActivity) getActivity()).startDialogFragmentForResult(
					fragment, 1, CMMicroBlogListFragment.this);
		}
	};

	@Override
	public void onRefresh() {
		LoadData();
	}

	public void LoadData() {
		Log.e(this.getClass().getName(), "LoadData");
		// Only types 0 to 2 load here, and each load turns paging on. mbLoading takes the value
		// returned by the chosen Get call, so the footer shows only when that call returns true.
		if (mType >= mpublic && mType <= mself) {
			mMicroblog.SetPaging(true);
			if (mType == mpublic) {
				mAdapter.mbLoading = mMicroblog.GetPublic();
			} else if (mType == mprivate) {
				mAdapter.mbLoading = mMicroblog.GetPrivate();
			} else {
				mAdapter.mbLoading = mMicroblog.GetSelf();
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	public void DelMsg(int pos) {
		TMessageItem item = new TMessageItem();
		// Copies the item at pos into a fresh TMessageItem and deletes it only if the copy
		// succeeds; the outcome arrives in OnRequestFinish.
		if (mMicroblog.GetItem(pos, item)) {
			mMicroblog.SetPaging(false);
			mMicroblog.DeleteMsg(item.GetID());
			mAdapter.mbLoading = true;
			mAdapter.notifyDataSetChanged();
		}
	}

	public void GetReply(String sMsgID) {
		// Paging is turned off so the reply request is not treated as a paged load.
		mMicroblog.SetPaging(false);
		mMicroblog.GetReply(sMsgID);
		mAdapter.mbLoading = true;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {

	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		// Ends pull-to-refresh and removes the loading row on every result. Result 0 is silent, 4
		// shows the empty-list notice, and any other value shows the failure notice.
		mlistView.onRefreshComplete();
		mAdapter.mbLoading = false;
		mAdapter.notifyDataSetChanged();
		if (Result == 0
				|| Result == 4) {
			if (Result == 4) {
				Toast.makeText(getActivity(), getString(R.string.info_empty),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.info_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Binds mMicroblog's items to rows, plus one trailing footer row handled by MoreAdapter. It
	 * also receives image-download callbacks for sender icons.
	 */
	public class MicroblogAdapter extends MoreAdapter implements
			IMCommon.IMGetImageListener {
		private CMWebImageWithCache mWebImage = new CMWebImageWithCache(this);
		private Context mContext = null;

		public MicroblogAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public boolean hasMoredata() {
			return !mMicroblog.IsEnd();
		}

		@Override
		public void RequestMore() {
			// Asks for the next page only while the list is not at its end, and shows the loading
			// row only if the request started.
			if (!mMicroblog.IsEnd()) {
				if (mMicroblog.RequestMore()) {
					this.mbLoading = true;
					this.notifyDataSetChanged();
				}
			}
		}

		@Override
		public int getCount() {

			int size = 0;
			if (mMicroblog != null) {
				size = mMicroblog.GetItemCount();
				// Adds one footer row when more pages exist or a load is running. For example, 20
				// items with more to come gives a count of 21, and row 20 is the footer.
				if (!mMicroblog.IsEnd() || mbLoading) {
					size++;
				}
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			TMessageItem item = null;
			if (mMicroblog != null) {
				// When loading with a count of 1, the only row is the footer, so null is returned.
				if (mbLoading && getCount() == 1) {
					;
				} else if (position < mMicroblog.GetItemCount()) {
					item = new TMessageItem();
					mMicroblog.GetItem(position, item);
				}
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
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

			if ((hasMoredata() || mbLoading) && position == getCount() - 1) {
				return super.getView(position, convertView, parent);
			} else {
				ViewHolder holder;

				// A recycled view is reused only if its tag is a ViewHolder. Any other recycled
				// view, such as an old footer, is replaced by a newly inflated row.
				if (convertView != null && s.equalsIgnoreCase("ViewHolder")) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					convertView = mInflater.inflate(
							R.layout.list_item_microblog, null);
					holder = new ViewHolder();
					holder.headimage = (ImageView) convertView
							.findViewById(R.id.headimage);
					holder.name = (TextView) convertView.findViewById(R.id.name);
					holder.reply = (TextView) convertView
							.findViewById(R.id.reply);
					holder.datatime = (TextView) convertView
							.findViewById(R.id.datatime);
					holder.msg = (TextView) convertView.findViewById(R.id.msg);
					convertView.setTag(holder);
				}

				TMessageItem item = new TMessageItem();
				mMicroblog.GetItem(position, item);
				String sheadimage = item.GetSender_icon();
				// Shows the cached sender icon, or the default user image until the download
				// finishes and OnFinish redraws the list.
				holder.headimage.setImageBitmap(mWebImage.getBitmap(
						sheadimage,
						((BitmapDrawable) mContext.getResources().getDrawable(
								R.drawable.default_user)).getBitmap()));
				holder.name.setText(item.GetSender_fullname());
				holder.reply.setText(String.format(mContext.getString(R.string.reply), item.GetReplies()));
				holder.datatime.setText(item.GetSenddate());
				holder.msg.setText(item.GetMsg());

				return convertView;
			}
		}

		@Override
		public void OnFinish(int Result, int nID) {
			// Called when a downloaded icon is ready; a successful result refreshes the rows so
			// the image appears.
			if (Result == 0) {
				this.notifyDataSetChanged();
			}
		}

		class ViewHolder {
			ImageView headimage;
			TextView name;
			TextView reply;
			TextView datatime;
			TextView msg;
		}

	}

	@Override
	public void OnRequestFinish(int Result) {
		// Handles the result of DelMsg. On failure it redraws without the loading row and shows
		// the delete-failure notice; on success the whole list is reloaded.
		mAdapter.mbLoading = false;
		if (Result != 0) {
			mAdapter.notifyDataSetChanged();
			Toast.makeText(getActivity(), getString(R.string.deletefail),
					Toast.LENGTH_SHORT).show();
		} else {
			LoadData();
		}
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1) {
			LoadData();
		}
	}

};
