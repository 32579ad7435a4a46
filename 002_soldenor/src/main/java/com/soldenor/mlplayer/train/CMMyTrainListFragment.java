/*
 * Shows the user's own training list in a pull-to-refresh XListView, fed by one CMMyTrainList that
 * this fragment creates on first load and keeps across view recreation. A pull-to-refresh calls
 * the adapter's onRefresh, which runs StartLoad. StartLoad registers the fragment as listener and
 * requests the list. OnUpdateDataFinish then stops the indicators and redraws, and the adapter
 * reads rows straight from mTrainList. Tapping a row opens a tab fragment for that training, and
 * the empty view's link opens the apply list.
 */
package com.soldenor.mlplayer.train;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.business.CMMyTrainList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TMyTrainItem;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

import java.lang.ref.WeakReference;

import me.maxwin.view.XListView;

public class CMMyTrainListFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, AdapterView.OnItemClickListener{
	XListView mlistView = null;
	TrainListAdapter mAdapter = null;
	CMMyTrainList mTrainList = null;
	private int mode = 0;// 模式，1时隐藏标题栏
	View titleView;

	/**
	 * Uses mode 0, so the title bar stays visible.
	 */
	public static CMMyTrainListFragment newInstance() {
		CMMyTrainListFragment f = new CMMyTrainListFragment();
		Bundle bd = new Bundle();
		bd.putInt("mode", 0);
        f.setArguments(bd);
		return f;
	}

	/**
	 * Only mode 1 hides the title bar; any other value behaves like 0.
	 */
	public static CMMyTrainListFragment newInstance(int mode) {
		CMMyTrainListFragment f = new CMMyTrainListFragment();
		Bundle bd = new Bundle();
		bd.putInt("mode", mode);
        f.setArguments(bd);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ui_xlist, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read here from the arguments set by either newInstance, so a fragment built without them
		// would fail on getArguments().
		mode = getArguments().getInt("mode", 0);
		setTitle(R.string.my_train);
		// Inside the main UI there is no back navigation; in any other host activity the left
		// button goes back.
		if (getActivity() instanceof CMMainUI)
			setLeftNavNone();
		else
			setLeftBack();

		titleView = getView().findViewById(R.id.titlebar);
		if(mode == 1){
			titleView.setVisibility(View.GONE);
		}

		mlistView = (XListView) getView().findViewById(R.id.list);
		mAdapter = new TrainListAdapter(getActivity());
		mlistView.setAdapter(mAdapter);
		mlistView.setOnItemClickListener(this);
		mlistView.setXListViewListener(mAdapter);

		mlistView.setPullRefreshEnable(true);
		mlistView.setPullLoadEnable(true);
		initEmptyView();
		// The auto-refresh only fires when no data is held yet. After a view recreation mTrainList
		// may still have rows, and the old list is shown without reloading.
		if (mAdapter != null && mAdapter.getCount() == 0) {
			// Posted so the header refresh runs after the list is attached and laid out.
			mlistView.post(new Runnable() {
				@Override
				public void run() {
					// The view may be destroyed before the posted task runs, and onDestroyView
					// sets mlistView to null.
					if (mlistView != null) {
						mlistView.showHeadViewForRefresh();
					}
				}
			});
		}
	}

	private void initEmptyView() {
		// Inflated against the list for layout params but not attached. It is then added to the
		// list's parent because setEmptyView only toggles visibility of a view already in the
		// hierarchy.
		LinearLayout emptyview = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.ui_emptytrain, mlistView, false);
		emptyview.setVisibility(View.GONE);
		((ViewGroup) (mlistView.getParent())).addView(emptyview);
		mlistView.setEmptyView(emptyview);

		TextView textToApply = (TextView) emptyview.findViewById(R.id.nowtoapply);
		// setFlags replaces every paint flag, so anti-aliasing must be switched back on after it.
		textToApply.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
		textToApply.getPaint().setAntiAlias(true);//抗锯齿
		textToApply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseFragment fragment = CMTrainApplyListFragment.newInstance();
				((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
			}
		});
	}

	@Override
	protected void emptyRefresh(){
		mlistView.showHeadViewForRefresh();
		super.emptyRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Detaching the adapter drops the list's hold on it. The null lets later callbacks skip
		// the list.
		if (mlistView != null) {
			mlistView.setAdapter(null);
			mlistView = null;
		}
		// Cancels any pending request, but keeps the object and its rows for when the view is
		// rebuilt.
		if (mTrainList != null) {
			mTrainList.Cancel();
		}
		super.onDestroyView();
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		cancelWait();
		View v = getView();
		if (v != null) {
			if (mlistView != null) {
				mlistView.setDividerHeight(1);
				mlistView.stopLoadMore();
				mlistView.stopRefresh();
			}
			// mAdapter is created in onActivityCreated and never cleared, so no null check is
			// made.
			mAdapter.notifyDataSetChanged();
			showCallbackMsg(Result);
		}
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list's own adapter is used because XListView adds a header. ListView's position
		// counts headers, and the wrapping adapter maps them out, returning null for header or
		// footer rows.
		TMyTrainItem item = (TMyTrainItem)mlistView.getAdapter()
                .getItem(position);
		if (item != null) {
			CMMyTrainTabFragment fragment = CMMyTrainTabFragment.newInstance();

			Bundle bd = new Bundle();
			bd.putBoolean("from_chat", false);
			bd.putString("trainId", item.GetID());
			bd.putString("state", item.GetState());
			bd.putString("title", item.GetTitle());
			fragment.setArguments(bd);

			((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
		}
	}


	/**
	 * One CMMyTrainList is reused for every refresh, and the listener is set again each time so
	 * callbacks reach this fragment.
	 */
	public void StartLoad() {
		if (mTrainList == null) {
			mTrainList = new CMMyTrainList();
		}
		mTrainList.SetListener(this);
		mTrainList.GetMyTrainList();
	}

	class ViewHolder {
		TextView title;
		TextView date;
		TextView address;
		ImageView imageView;
		TextView isApplied;
		LinearLayout textContainer;
		TextView titleup;
		TextView hold;
		TextView target;
		TextView content;
		TextView category;
	}

	private class TrainListAdapter extends BaseAdapter implements XListView.IXListViewListener{
		/**
		 * Holds the context weakly so the adapter does not keep the activity alive.
		 */
		private WeakReference<Context> mWeakCxt = null;
		public TrainListAdapter(Context context) {
			mWeakCxt = new WeakReference<Context>(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mWeakCxt.get()).inflate(R.layout.train_listitem_browser,null);
				holder.address = (TextView) convertView.findViewById(R.id.trainaddress);
				holder.date = (TextView) convertView.findViewById(R.id.traindate);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);

				LinearLayout.LayoutParams old = (LinearLayout.LayoutParams)holder.imageView.getLayoutParams();
				// Height is half the global width. For example, 720 * 144 / 288 = 360; multiplying
				// first avoids integer truncation of 144/288 to 0.
				old.height = CMGlobal.mWidth * 144 / 288;
				holder.imageView.setLayoutParams(old);

				holder.isApplied = (TextView) convertView.findViewById(R.id.isApplied);
				holder.textContainer = (LinearLayout) convertView.findViewById(R.id.ll_text);
				holder.titleup = (TextView) convertView.findViewById(R.id.titleup);
				holder.hold = (TextView) convertView.findViewById(R.id.hold);
				holder.target = (TextView) convertView.findViewById(R.id.target);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.category = (TextView) convertView.findViewById(R.id.category);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			TMyTrainItem item = mTrainList.get(position);
			// Stays 0 when the state text fails the numeric check, which gives the white badge and
			// no state text below.
			int state = 0;
			if(isNumeric(item.GetState())){
				state = Integer.parseInt(item.GetState());
			}
			// Each branch sets visibility for both the image and text layouts, so a recycled row
			// from the other kind is fully reset.
			if(item.GetImage() != null && !"".equals(item.GetImage())){
				holder.imageView.setVisibility(View.VISIBLE);
				holder.title.setVisibility(View.VISIBLE);
				holder.textContainer.setVisibility(View.GONE);
				WebImageCache.getInstance().loadBitmap(holder.imageView, item.GetImage(), 0);
			}else{
				holder.imageView.setVisibility(View.GONE);
				holder.textContainer.setVisibility(View.VISIBLE);
				holder.titleup.setText(item.GetTitle());
				holder.title.setVisibility(View.GONE);
				holder.hold.setText(String.format(getResources().getString(R.string.hold), item.GetOrganizer()));
				holder.target.setText(String.format(getResources().getString(R.string.traintarget), item.GetObject()));
				holder.content.setText(String.format(getResources().getString(R.string.traincontent), item.GetCategory()));
				holder.category.setText(String.format(getResources().getString(R.string.traincategory), item.GetBusiness()));
			}
			// Only state 1 gets the red badge with white text; every other state, including 0,
			// gets the white badge.
			if(state == 1){
				holder.isApplied.setBackgroundResource(R.drawable.traintext_bg_red);
				holder.isApplied.setTextColor(getResources().getColor(R.color.color_text_white));
			}else{
				holder.isApplied.setBackgroundResource(R.drawable.traintext_bg_white);
				holder.isApplied.setTextColor(getResources().getColor(R.color.title_bg));
			}
			holder.address.setText(String.format(getResources().getString(R.string.trainAdd), item.GetAddress()));// 地址处理
			holder.title.setText(item.GetTitle());
			// 时间文字格式处理
			holder.date.setText(String.format(getResources().getString(R.string.trainDate), item.GetTrainTime()));
			// States 1 to 6 each map to a label; any other number sets no text here, so the
			// recycled row keeps its earlier label.
			if (isNumeric(item.GetState())) {
				if (state== 1) {
					holder.isApplied.setText(getString(R.string.opened));
				} else if (state == 2) {
					holder.isApplied.setText(getString(R.string.opensoon));
				} else if (state == 3) {//审核中
					holder.isApplied.setText(getString(R.string.checktrain));
				} else if (state == 4) {
					holder.isApplied.setText(getString(R.string.personsoutoftotals));
				} else if (state == 5) {
					holder.isApplied.setText(getString(R.string.checktrainnopass));
				} else if (state == 6) {//招生结束
					holder.isApplied.setText(getString(R.string.applyover));
				}
			}
			return convertView;
		}

		@Override
		public int getCount() {
			// Stays 0 until StartLoad has created the list, which is what triggers the first
			// auto-refresh.
			return mTrainList == null ? 0 : mTrainList.size();
		}

		@Override
		public Object getItem(int position) {
			// Unchecked, relying on callers to pass only positions below getCount, which is 0
			// before the list exists.
			return mTrainList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void onRefresh() {
			StartLoad();
		}

		@Override
		public void onLoadMore() {
			// Assumes a first load already created mTrainList; hasMore returns false before that.
			mTrainList.RequestMore();
		}

		@Override
		public boolean hasMore() {
			// False both before the first load and once the list reports its end, which stops
			// further load-more requests.
			return mTrainList != null && ! mTrainList.IsEnd();
		}
	}

}
