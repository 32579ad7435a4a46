/*
 * Shows the messages of one topic with a box for replying to it. onActivityCreated builds the list
 * and adapter and starts the first request; OnUpdateDataFinish then clears the adapter's loading
 * flag, redraws and enables the send button. The adapter reads items straight from the shared
 * CMTopicMessage and adds one trailing row, drawn by MoreAdapter, while more pages remain or a
 * load is running, and RequestMore fetches the next page. A successful reply clears the text and
 * reloads the whole topic.
 */
package com.soldenor.mlplayer.pad;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMWebImageWithCache;
import com.soldenor.mlplayer.MoreAdapter;
import com.soldenor.mlplayer.business.CMTopicMessage;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TTopicMessageItem;
import com.soldenor.zydx.R;

/**
 * 课程微博的类
 */
public class CMTopicMessageFragment extends BaseFragment
                           				implements IMCommon.IMUpdateDataListener,
								           			IMCommon.IMSimpleResultListener,
								           			View.OnClickListener {

	/**
	 * Created with the fragment and shared with the adapter, which reads its items and paging
	 * state directly; both of its listener roles are this fragment.
	 */
	private CMTopicMessage mTopics = new CMTopicMessage(this, this);  
	private EditText mText = null;
	private Button mBut = null;
	private ListView mList = null; // 微博列表控件
	private TopicMessageAdatper mAdapter = null; // 班级微博列表Adapter
	private String mTopicID = null; // 课程微博ID
	private String mGroupID = null; // 班级ID

	public static CMTopicMessageFragment newInstance(String sGroupID, String sTopicID, String sTitle) {
		CMTopicMessageFragment f = new CMTopicMessageFragment();
    	// Supply parameters as an argument. 
	    Bundle b = new Bundle();
	    b.putString("title", sTitle);
	    b.putString("topicid", sTopicID);
	    b.putString("groupid", sGroupID);
	    f.setArguments(b);
	    return f;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.topicmessage, container, false);

        return v;
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        setLeftBack();
        setRightNaviNone();
        
        mText = (EditText)getView().findViewById(R.id.EditText);
        mBut = (Button)getView().findViewById(R.id.BtnCommit);
        mBut.setOnClickListener(this);
        // Sending stays off until the first load reports in OnUpdateDataFinish.
        mBut.setEnabled(false);
        mList = (ListView)getView().findViewById(R.id.list);
        mAdapter = new TopicMessageAdatper(getActivity());
        mList.setAdapter(mAdapter);
        
        Bundle bd = getArguments(); 
        if (bd != null) {
        	mGroupID = bd.getString("groupid");
        	mTopicID = bd.getString("topicid");
		    setTitle(bd.getString("title"));
		    
		    // The flag is set before the request so getCount already includes the trailing loading
		    // row.
		    mAdapter.mbLoading = true;
		    mTopics.Request(mTopicID);
        }
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if (mTopics != null) {
			// Stops the outstanding topic request when the view goes away.
			mTopics.Cancel();
		}
	}
	
	@Override
	public void onClick(View arg0) {
		// The keyboard is hidden before the text is read, whether or not it turns out empty.
		CMGlobal.getInstance().HideIME(getActivity(), mText);
		String sMessage = mText.getText().toString().trim();
		if(sMessage.length() == 0)
			Toast.makeText(getActivity(), getString(R.string.content_isempty), Toast.LENGTH_SHORT).show();
		else {
			mText.setEnabled(false);
			mBut.setEnabled(false);
			// The argument order is group id, message text, topic id.
			mTopics.ReplyTopic(mGroupID, sMessage, mTopicID);
		}
	}

	@Override
	public void OnRequestFinish(int Result) {
		mText.setEnabled(true);
		mBut.setEnabled(true);
		// On failure the typed text is kept, so the user can send it again.
		if(Result != 0)
			Toast.makeText(getActivity(), R.string.sendfail, Toast.LENGTH_SHORT).show();
		else {
			mText.setText("");
			mAdapter.mbLoading = true;
			// The button is disabled again until the reloaded list arrives and OnUpdateDataFinish
			// enables it.
			mBut.setEnabled(false);
			mTopics.Request(mTopicID);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		// 更新结束后更新界面
		mAdapter.mbLoading = false;
		mAdapter.notifyDataSetChanged();
		mBut.setEnabled(true);
		// Result 0 shows no toast, 4 shows info_empty, and any other value shows info_fail.
		if (Result != 0 && Result != 4){
			Toast.makeText(getActivity(), R.string.info_fail, Toast.LENGTH_SHORT).show();
		} else if (Result == 4) {
			Toast.makeText(getActivity(), R.string.info_empty, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * getView recognises recycled rows by this class's simple name, so renaming it would make
	 * every row inflate anew.
	 */
	static class ViewHolder {
		ImageView headimage; // 头像
		TextView  name; // 发送者
		TextView  datatime; // 创建时间
		TextView  msg; // 消息内容
	}

	/**
	 * 微博列表的Adapter
	 */
	private class TopicMessageAdatper extends MoreAdapter implements IMCommon.IMGetImageListener {
		
		private CMWebImageWithCache mWebImage = new CMWebImageWithCache(this);
		
		public TopicMessageAdatper(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		 public View getView(int position, View convertView, ViewGroup parent) {
            Object mView = null;
            if (convertView != null) {
            	mView = convertView.getTag();
            }
			String sClass = new String();
            if (mView != null) {
            	// A recycled view without a ViewHolder tag, such as one from the trailing row,
            	// leaves sClass empty and is inflated again below.
            	sClass = mView.getClass().getSimpleName();
            }
            
			// The last position is the trailing row only while more data exists or a load is
			// running; with 10 items and more pages, getCount is 11 and position 10 goes to
			// MoreAdapter.
			if ((hasMoredata() || mbLoading) && position == getCount()-1) {
				// 分页加载最后一条信息或者是没有数据那条数据,是分页数据
				return super.getView(position, convertView, parent);
			} else {
				final ViewHolder holder;
				if (convertView == null || !sClass.equalsIgnoreCase("ViewHolder")) {
					convertView = mInflater.inflate(R.layout.list_item_microblog, null);
					
					holder = new ViewHolder();

					holder.headimage = (ImageView)convertView.findViewById(R.id.headimage);
					holder.name = (TextView)convertView.findViewById(R.id.name);
					holder.datatime = (TextView)convertView.findViewById(R.id.datatime);
					holder.msg = (TextView)convertView.findViewById(R.id.msg);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder)convertView.getTag();
				}
				
				// getItem builds a fresh TTopicMessageItem on each call and has CMTopicMessage
				// fill it.
				TTopicMessageItem item = (TTopicMessageItem)getItem(position);
				String sheadimage = item.GetSender_icon();
	            // With no icon, the ImageView is cleared so a reused row shows no earlier avatar.
	            if (sheadimage != null && sheadimage.length()>0) {
	                holder.headimage.setImageBitmap(mWebImage.getBitmap(sheadimage));
	            } else {
	                holder.headimage.setImageBitmap(null);
	            }
	            
	            holder.name.setText(item.GetSender_fullname());
	            holder.datatime.setText(item.GetSenddate());
	            holder.msg.setText(item.GetMsg());
			}
            
			return convertView;
		}
		
		@Override
		public void RequestMore() {
			if(hasMoredata()) {
				mBut.setEnabled(false);
				// mbLoading is set only when the page request actually starts; the button is
				// disabled either way.
				if (mTopics.RequestMore()) {
					mbLoading = true; // 设置加载更多数据的标识
					notifyDataSetChanged(); //通知界面更新
				}
			}
		}

		@Override
		public boolean hasMoredata() {
			if (mTopics == null || mTopics.IsEnd()) {
				return false;
			} else
				return true;
		}

		@Override
		public int getCount() {
			if (mTopics == null) {
				return 0;
			} else {
				int ncount = mTopics.GetItemCount();
				// The extra count is the trailing row, so 0 items with a load running gives 1.
				if (hasMoredata() || mbLoading) {
					ncount++;
				}
				return ncount;
			}
		}

		@Override
		public Object getItem(int position) {
			if (mTopics == null
					|| ((hasMoredata() || mbLoading) && position == getCount()-1)) {
				// 分页加载最后一条信息或者是没有数据那条数据
				return null;
			} else {
				TTopicMessageItem item = new TTopicMessageItem();
				mTopics.GetItem(position, item);
				return item;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void OnFinish(int Result, int nID) {
			// A loaded avatar redraws the whole list, so each visible row asks the cache for its
			// bitmap again.
			if(Result == 0) {
				// 图片获取成功后，Adapter通知列表控件更新界面
				notifyDataSetChanged();
			}
		}
	}

}
