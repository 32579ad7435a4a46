/*
 * Shows the recent-content list as a study record, grouping rows under a date bar. The load flow
 * matches the other recent-content fragment: onActivityCreated attaches the adapter and starts the
 * wait, then LoadData has a CMRecentContent handler update. OnUpdateDataFinish dismisses the wait,
 * reveals the content area and reports the result code. Each data row shows its date bar only when
 * its publish date differs from the previous row's, so equal dates must be adjacent to group
 * together. Tapping a row or its title navigates through CMGlobal, and the trailing more row,
 * drawn by MoreAdapter, pages in further data.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMContenthandler;
import com.soldenor.mlplayer.business.CMRecentContent;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TClassItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.zydx.R;

public class CMRecentContentNewFragment extends BaseFragment {
	private RecentContentAdapter mRecentContentAdapter = null;
	private ListView mlistView = null;
	/**
	 * Created lazily by LoadData, read by the adapter, and cancelled in onDestroyView.
	 */
	private CMContenthandler mContenthandler = null;
	private TextView image = null;
	/**
	 * The line and contentlayout views are made visible in OnUpdateDataFinish once the first load
	 * completes.
	 */
	private ImageView line = null;
	private FrameLayout contentlayout = null;
	/**
	 * getView matches this holder by its simple class name, so the name must stay ViewHolder.
	 */
	static class ViewHolder {
		TextView titlename;
		TextView textdate;
		LinearLayout datalayout;
	}
	static class ViewMore {
		Button Btnmore;
		ProgressBar pbar;
		TextView  txt;
	}
	public static CMRecentContentNewFragment newInstance(String title){
		CMRecentContentNewFragment f = new CMRecentContentNewFragment();
		Bundle b = new Bundle();
		b.putString("title",title);
        f.setArguments(b);
        return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.course_record, container, false);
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
        contentlayout = (FrameLayout) getView().findViewById(R.id.contentlayout);
        line = (ImageView) getView().findViewById(R.id.line);
        image = (TextView)getView().findViewById(R.id.browser_nullp);
		// An existing adapter is reused, so a recreated view keeps the loaded data.
		if(mRecentContentAdapter == null){
			mRecentContentAdapter = new RecentContentAdapter(getActivity());
   		}
		mlistView = (ListView)getView().findViewById(R.id.list);
 	    mlistView.setAdapter(mRecentContentAdapter);
 	    mlistView.setOnItemClickListener(mClicklistener);
 	    // The wait started here is dismissed in OnUpdateDataFinish.
 	    startWait();
 	    mRecentContentAdapter.LoadData(); //更新数据
 	    mlistView.setDividerHeight(0);
	}
	private AdapterView.OnItemClickListener mClicklistener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent,
				View view,int position, long id) {
			if(mRecentContentAdapter != null){
			   TBrowserItem item = (TBrowserItem) mlistView.getAdapter().getItem(position);
			   mRecentContentAdapter.SelectItem(item);
			}
		}
	};
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Cancels the handler's pending work. OnUpdateDataFinish also checks for a null view
		// before touching the list.
		if(mContenthandler != null){
		   mContenthandler.Cancel();
		}
	}
	class RecentContentAdapter extends MoreAdapter implements IMCommon.IMUpdateDataListener {
		public RecentContentAdapter(Context c){
			mInflater = LayoutInflater.from(c);
		}
		/**
		 * Creates the handler once with this adapter as its listener, then requests an update.
		 * notifyDataSetChanged applies the current count straight away.
		 */
		public void LoadData(){
			   if(mContenthandler == null){
		    	  mContenthandler = new CMRecentContent(this);
			   }
			   CMRecentContent mRecent = (CMRecentContent)mContenthandler;
			   mRecent.Update();
			   this.notifyDataSetChanged();
		}
		@Override
		public void OnUpdateDataProgress(int nPercent) {
		}
		@Override
		public void OnUpdateDataFinish(int Result) {
			// The wait is cancelled, and the separator and content area are revealed, before the
			// null-view check, so these steps run even after the view is destroyed.
			cancelWait();
			line.setVisibility(View.VISIBLE);
			contentlayout.setVisibility(View.VISIBLE);
			if (CMRecentContentNewFragment.this.getView() == null) {
				return;
			}
			mbLoading = false;
			this.notifyDataSetChanged();
			// 0: 成功, 4: 无数据, 8: 离线不支持
			if(Result == 0 ||Result == 4){
				image.setVisibility(View.GONE);
				if(Result == 4){
				   Toast.makeText(mInflater.getContext(), mInflater.getContext().getString(R.string.recentcontent_empty), Toast.LENGTH_SHORT).show();
				   image.setVisibility(View.VISIBLE);
				}
			}else if(Result == 8){
				image.setVisibility(View.VISIBLE);
	  	        Toast.makeText(mInflater.getContext(),String.format(mInflater.getContext().getString(R.string.notsupportoffline),mInflater.getContext().getString(R.string.mylearnfile)),Toast.LENGTH_SHORT).show();
			}else{
				image.setVisibility(View.VISIBLE);
				Toast.makeText(mInflater.getContext(), mInflater.getContext().getString(R.string.recentcontent_fail), Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public int getCount() {
			// One extra row is added while the handler is not at its end. Five items with more
			// pending give a count of 6.
			int size;
			if(mContenthandler == null){
			   size = 0;
			}else{
			   size = mContenthandler.size();
			   if(hasMoredata()){
				  size++;
			   }
			}
			return size;
		}
		@Override
		public Object getItem(int i) {
			TBrowserItem item = null;
			if(mContenthandler == null)
		       return null;
			// The trailing more row maps to no item, so this returns null.
			if(hasMoredata() && i == getCount() - 1){
			}else{
			   if(mContenthandler.GetItemModel(i) == 0){
				  TClassItem Subitem = new TClassItem();
				  item = mContenthandler.get(i);
			   }else{
				  TCoursewareItem Subitem = new TCoursewareItem();
				  item = mContenthandler.get(i);
			   }
		    }
			return item;
		}
		@Override
		public long getItemId(int i) {
			return i;
		}
		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			Object tag = null;
			if(convertView != null){
			   tag = convertView.getTag();
			}
			String cName = new String();
			// Only a recycled view whose tag is a ViewHolder is rebound. Otherwise a fresh row is
			// inflated.
			if(tag != null){
				cName = tag.getClass().getSimpleName();
			}
			if(!hasMoredata() || i != getCount() - 1){
				if(convertView != null && cName.equalsIgnoreCase("ViewHolder")){
					holder = (ViewHolder) convertView.getTag();
				}else{
					convertView = mInflater.inflate(R.layout.listitem_course_record, null);
					holder = new ViewHolder();
					holder.titlename = (TextView) convertView.findViewById(R.id.textname);
					holder.textdate  = (TextView) convertView.findViewById(R.id.textdate);
					holder.datalayout  = (LinearLayout) convertView.findViewById(R.id.datelayout);
					convertView.setTag(holder);
				}
				final TBrowserItem item = (TBrowserItem) getItem(i);
				// 同一日期只在第一条显示日期栏
				if (i == 0) {
					holder.datalayout.setVisibility(View.VISIBLE);
				} else {
					TBrowserItem item1 = (TBrowserItem) getItem(i - 1);
					if (item.GetPubdate().equals(item1.GetPubdate())) {
						holder.datalayout.setVisibility(View.GONE);
					} else {
						holder.datalayout.setVisibility(View.VISIBLE);
					}
				}
				// Drops the first five characters of the publish date, so the date string must be
				// at least five characters long.
				holder.textdate.setText(item.GetPubdate().substring(5));
				holder.titlename.setText(item.GetTitle());
				// The listener is replaced on each bind, so a recycled row always opens its
				// current item.
				holder.titlename.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick(View v) {
							SelectItem(item);
						}
				});
				return convertView;
			}else{
				return super.getView(i, convertView, parent);
			} 
		}
		public void SelectItem(TBrowserItem item){
			CMGlobal.getInstance().NavgateItem(mInflater.getContext(),item,-1);
		}
		public void OnFinish(int Result,int nID) {
			// Refreshes only on a result of 0.
			if(Result == 0){
			   this.notifyDataSetChanged();	
			}
		}
		@Override
	    public void RequestMore() {
	      // The loading flag and the refresh happen only when the handler's RequestMore returns
	      // true.
	      if (hasMoredata()) {
	    	 CMRecentContent mBrowser = (CMRecentContent)mContenthandler;
	         boolean bFistPage = mBrowser.RequestMore();
	         if (bFistPage) {
	            mbLoading = true;
	            this.notifyDataSetChanged();
	         }
	      }
	    }
		@Override
		public boolean hasMoredata() {
			// Casts the shared handler without a null check, so it relies on the handler existing,
			// as getCount and getItem check first.
			CMRecentContent mBrowser = (CMRecentContent)mContenthandler;
			return !mBrowser.IsEnd();
		}
	}
}
