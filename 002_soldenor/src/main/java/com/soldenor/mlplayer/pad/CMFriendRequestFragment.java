/*
 * Lists incoming friend requests in a pull-to-refresh list with paging, backed by a
 * CMFriendRequest that receives this fragment as both its data-update and request-result listener.
 * LoadData fetches from the start and RequestMore fetches the next page; both set the adapter's
 * loading flag, which adds a trailing footer row drawn by MoreAdapter. Each request row has agree
 * and ignore buttons that send DoRequest for that item, and OnRequestFinish reloads the list on
 * success or shows a toast on failure. Pending work is cancelled when the view is destroyed.
 */
package com.soldenor.mlplayer.pad;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMWebImageWithCache;
import com.soldenor.mlplayer.MoreAdapter;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.business.CMFriendRequest;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TFriendRequestItem;
import com.soldenor.mlplayer.ui.ListViewCustom;
import com.soldenor.zydx.R;

public class CMFriendRequestFragment extends PageFragment implements ListViewCustom.OnRefreshListener, IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener {
    private CMFriendRequest mFriendRequest = new CMFriendRequest(this, this);;
    private FriendRequestAdapter mAdapter = null;
    private ListViewCustom mlistView = null;
	
    public CMFriendRequestFragment() {
    }

    public CMFriendRequestFragment(BaseFragment parent) {
        super(parent);
    }

    static CMFriendRequestFragment newInstance(BaseFragment parent) {
        CMFriendRequestFragment f = new CMFriendRequestFragment(parent);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.list, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is created here, so LoadData and both result callbacks, which dereference
        // mAdapter, need this to have run first.
        mAdapter = new FriendRequestAdapter(getActivity());
        mlistView = (ListViewCustom) getView().findViewById(R.id.list);
        mlistView.setAdapter(mAdapter);
        mlistView.setonRefreshListener(this);
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
        // Stops CMFriendRequest's outstanding work when the view goes away; OnUpdateDataFinish
        // touches mlistView, which belongs to that view.
        if (mFriendRequest != null) {
            mFriendRequest.Cancel();
        }
	}

	@Override
	public void onSelected() {
		Log.e(getClass().getName(), "onSelected ");
		setLeftNaviImg(R.drawable.top_button_update);
		setLeftOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LoadData();
			}
		});
		setRightNaviNone();

		// Fetches automatically only while the list is empty; otherwise the refresh button or a
		// pull-to-refresh reloads.
		if (mFriendRequest.GetItemCount()<=0){
			LoadData();
		}
	}


    @Override
    public void onRefresh() {
        LoadData();
    }

    public void LoadData(){
        Log.e(getClass().getName(), "LoadData");
        // The loading flag follows Request's return value, so a request that does not start leaves
        // no loading footer.
        mAdapter.mbLoading = mFriendRequest.Request();
        mAdapter.notifyDataSetChanged();
    }

    public class FriendRequestAdapter extends MoreAdapter implements IMCommon.IMGetImageListener {
        private  CMWebImageWithCache mWebImage = new CMWebImageWithCache(this);

        public FriendRequestAdapter(Context c) {
            // Only the inflater is kept; strings are later read through mInflater.getContext().
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public boolean hasMoredata() {
            return !mFriendRequest.IsEnd();
        }

        @Override
        public void RequestMore() {
            // Asks for another page only when not at the end, and shows the loading footer only if
            // RequestMore actually started.
            if (!mFriendRequest.IsEnd()){
                if (mFriendRequest.RequestMore()) {
                    mbLoading = true;
                    notifyDataSetChanged();
                }
            }
        }


        /**
         * Adds one footer row when more pages remain or a load is running; 10 items not yet at the
         * end give 11 rows, with position 10 as the footer.
         */
        public int getCount() {
            int nCount = 0;
            if (mFriendRequest != null){
                nCount  = mFriendRequest.GetItemCount();
                if (!mFriendRequest.IsEnd() || mbLoading) {
                    nCount++;
                }
            }
            return nCount;
        }

        public Object getItem(int position) {
            TFriendRequestItem item = null;
            // Returns null when only the loading footer is shown, and for any position past the
            // last item, such as the footer.
            if (mFriendRequest == null || (mbLoading&&(getCount()==1))){

            } else if (position < mFriendRequest.GetItemCount()){
                item = new TFriendRequestItem();
                mFriendRequest.GetItem(position, item);
            }
            return item;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Records the simple class name of a recycled view's tag; only views tagged with this
            // ViewHolder are reused as request rows, and any other tag or none forces a fresh
            // inflate.
            String s = new String();
            if (convertView != null){
                Object obj = convertView.getTag();
                if (obj != null){
                    s = obj.getClass().getSimpleName();
                }
            }

            // The last position is handed to MoreAdapter's footer view whenever more data remains
            // or a load is running.
            if ((hasMoredata() || mbLoading)&&(position==(getCount()-1))) {
                convertView = super.getView(position, convertView, parent);
            } else {
                if (convertView != null&&s.equalsIgnoreCase("ViewHolder")){
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    convertView = mInflater.inflate(R.layout.list_item_friendrequest, null);
                    holder = new ViewHolder();
                    holder.image = (ImageView)convertView.findViewById(R.id.image) ;
                    holder.reminfo = (TextView)convertView.findViewById(R.id.reminfo) ;
                    holder.date = (TextView)convertView.findViewById(R.id.date) ;
                    holder.agree = (Button)convertView.findViewById(R.id.agree) ;
                    holder.ignore = (Button)convertView.findViewById(R.id.ignore);
                    convertView.setTag(holder);
                }

                TFriendRequestItem item = new TFriendRequestItem();
                mFriendRequest.GetItem(position, item);

                String simage = item.GetIcon();
                // An empty or null icon clears the bitmap so a recycled row does not keep the
                // previous sender's picture.
                if (simage != null&&simage.length()>0){
                    holder.image.setImageBitmap(mWebImage.getBitmap(simage));
                } else {
                    holder.image.setImageBitmap(null);
                }

                String str = new String();
                // The text is the sender's full name followed by the reminfo string.
                str = item.GetFullname();
                str+= mInflater.getContext().getString(R.string.reminfo);
                holder.reminfo.setText(str);
                holder.date.setText(item.GetRequestdate());
                // Both buttons carry the item, so the shared listeners below know which request
                // was pressed.
                holder.agree.setTag(item);
                holder.ignore.setTag(item);
                holder.agree.setOnClickListener(mAgreenListener);
                holder.ignore.setOnClickListener(mIgnoreListener);
            }
            return convertView;
        }

        @Override
        public void OnFinish(int Result, int nID) {
            if (Result==0){
                notifyDataSetChanged();
            }
        }

        /**
         * Agree sends the request's id and username with true; ignore below sends the same pair
         * with false. The outcome arrives in OnRequestFinish.
         */
        private View.OnClickListener mAgreenListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (mFriendRequest != null){
                    TFriendRequestItem item = (TFriendRequestItem)v.getTag();
                    mFriendRequest.DoRequest(item.GetID(),item.GetUsername(),true);
                }
            }
        };

        private View.OnClickListener mIgnoreListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (mFriendRequest != null){
                    TFriendRequestItem item = (TFriendRequestItem)v.getTag();
                    mFriendRequest.DoRequest(item.GetID(),item.GetUsername(),false);
                }
            }
        };

        class ViewHolder {
            ImageView image;
            TextView reminfo;
            TextView date;
            Button agree;
            Button ignore;
        }

    }

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		mlistView.onRefreshComplete();
		mAdapter.mbLoading = false;
        mAdapter.notifyDataSetChanged();
		// Any result other than 0 and 4 shows the failure toast, 4 shows the empty-list toast, and
		// 0 shows nothing.
		if ((Result != 0) && (Result != 4)) {
			Toast.makeText(getActivity(), getString(R.string.info_fail), Toast.LENGTH_SHORT).show();
		} else if (Result == 4) {
			Toast.makeText(getActivity(), getString(R.string.info_empty), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void OnRequestFinish(int Result) {
        // The loading flag is cleared first; on success LoadData sets it again and fetches from
        // the start, on failure the list is redrawn and a toast shown.
        mAdapter.mbLoading = false;
		if (Result != 0) {
            mAdapter.notifyDataSetChanged();
			Toast.makeText(this.getActivity(), getString(R.string.dofriendrequestfail), Toast.LENGTH_SHORT).show();
		} else {
			LoadData();
		}
	}
}
