/*
 * Shows one microblog item and sends either a private message to its sender or a reply to it.
 * newInstance packs the item's fields into the argument Bundle, onCreate copies them into fields,
 * and onActivityCreated fills the header views, wires the reply button and, for replies only,
 * embeds a child list of replies. A click validates the text, disables input and sends through a
 * lazily created CMMicroblog, whose result comes back to OnRequestFinish to re-enable input and
 * either close the screen or refresh the list. onDestroyView cancels any outstanding send.
 */
package com.soldenor.mlplayer.pad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMWebImageWithCache;
import com.soldenor.mlplayer.business.CMMicroblog;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TMessageItem;
import com.soldenor.zydx.R;

/**
 * The fragment is its own listener twice over: its CMMicroblog reports send results to
 * OnRequestFinish, and its image cache reports loaded avatars to OnFinish.
 */
public class CMReplyFragment extends BaseFragment
			                 implements IMCommon.IMUpdateDataListener, 
			                            IMCommon.IMSimpleResultListener, 
			                            IMCommon.IMGetImageListener {
	
	private Button mReply = null; // 回复按钮
	private EditText mEditReply = null; // 回复的编辑控件
	private CMMicroBlogListFragment mMicroblogFragment = null; // 内嵌的微博界面
	private CMMicroblog mReplyMicroblog = null; // 回复的接口
	private CMWebImageWithCache mWebImage = new CMWebImageWithCache(this);
	/**
	 * Decides the flow in three places: layout in onActivityCreated, the call used in the click
	 * handler, and what success does in OnRequestFinish.
	 */
	private int mType = 0; // 回复类型：1表示私信，其它表示回复
	private String mMsgID = null; // 要回复的msgid
	private String mFullname = null; // 回复用户的名字
	private String mUsername = null; // 回复用户的用户名
	private String mMsg = null; // 回复的内容
	private String mTime = null; // 回复的时间
	private String mImage = null; // 回复的用户头像
	
	/**
	 * 根据要回复的微博条目，回复类型（回复或者私信），生成回复碎片
	 * @param nType - 回复类型，1表示私信
	 * @param item - 要回复的微博条目
	 * @return 回复碎片
	 */
	public static CMReplyFragment newInstance(int nType, TMessageItem item) {
		CMReplyFragment f = new CMReplyFragment();
    	// Supply parameters as an argument. 
	    Bundle bd = new Bundle();
	    
	    // These keys must match the ones read back in onCreate, or the fields stay null.
	    bd.putString("msgid", item.GetID());
	    bd.putString("fullname", item.GetSender_fullname());
	    bd.putString("username", item.GetSender_username());
	    bd.putString("msg", item.GetMsg());
	    bd.putString("time", item.GetSenddate());
	    bd.putString("image", item.GetSender_icon());
	    bd.putInt("type", nType);
	    
	    // Arguments go through setArguments rather than a constructor, so the values are still
	    // there when Android recreates the fragment.
	    f.setArguments(bd);

	    return f;
	}
	
	/**
	 * 创建碎片event
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle bd = getArguments();
	    if (bd != null) {
	    	mMsgID = bd.getString("msgid"); // 要回复的id
	    	mFullname = bd.getString("fullname"); // 回复人的fullname
	    	mUsername = bd.getString("username"); // 回复人的username
	    	mMsg = bd.getString("msg"); // 回复的内容
	    	mTime = bd.getString("time"); // 回复的时间
	    	mImage = bd.getString("image"); // 回复人的头像
	    	mType = bd.getInt("type"); // 回复类型
	    }
    }

	/**
	 * 创建碎片View
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.reply, container, false);

        return v;
    }
	
	/**
	 * 碎片Activity创建后
	 */
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        setLeftBack();
        setRightNaviNone();
        
        if (getArguments() != null) {
	    	// 赋值样式（视图在onCreate时尚未创建）
	    	LinearLayout ll = (LinearLayout)getView().findViewById(R.id.microblogitem);
	    	ImageView microblogitemheadImage = (ImageView)ll.findViewById(R.id.headimage);
	    	// The bitmap shown is whatever the cache returns right now. A later image load reports
	    	// through OnFinish, which sets the loaded bitmap and redraws the view.
	    	microblogitemheadImage.setImageBitmap(mWebImage.getBitmap(mImage));
	    	TextView microblogitemname = (TextView)ll.findViewById(R.id.name);
	    	microblogitemname.setText(mFullname);
	    	TextView microblogitemdatatime = (TextView)ll.findViewById(R.id.datatime);
	    	microblogitemdatatime.setText(mTime);
	    	TextView microblogitemmsg = (TextView)ll.findViewById(R.id.msg);
	    	microblogitemmsg.setText(mMsg);
        }
        
        mEditReply = (EditText)getView().findViewById(R.id.EditComment); // 回复编辑框
        mReply = (Button)getView().findViewById(R.id.BtnComment); // 回复按钮
        // 设置按钮标题
        mReply.setText(getString(R.string.replay));

        mReply.setOnClickListener(mReplyListener); // 添加监听
        
        String stitle = null;
        if (mType == 1) {
        	// 如果回复类型是私信
        	LinearLayout ll = (LinearLayout)getView().findViewById(R.id.editbutton); // 编辑框控件
        	// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the edit row spans the width under
        	// the title bar once the quoted item is hidden from the flow.
        	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -2);
        	// 设置编辑框布局参数
        	lp.addRule(RelativeLayout.BELOW, R.id.titlebar);
        	lp.setMargins(5, 20, 5, 0);
        	ll.setLayoutParams(lp);
        	
        	stitle = String.format(getString(R.string.replayprivate), mFullname); // 格式化信息
	    } else {
			stitle = getString(R.string.replaymessage);
			// 将要回复的微博内容显示在上面
			mMicroblogFragment = CMMicroBlogListFragment.newInstance(this, 3);
			// 内嵌在回复界面的列表位置（contentLayout），加好后再请求
			getChildFragmentManager().beginTransaction().add(R.id.contentLayout, mMicroblogFragment).commit();
			// commit only schedules the transaction, so GetReply is posted to run on a later pass
			// of the UI thread, after the child fragment has been attached.
			getView().post(new Runnable() {
				public void run() {
					mMicroblogFragment.GetReply(mMsgID); // 立刻向服务器请求最近的回复内容
				}
			});
	    }
        setTitle(stitle); // 设置标题
	}

	/**
	 * 碎片View销毁
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// 取消回复请求
		if (mReplyMicroblog != null) {
			// mReplyMicroblog exists only after the first click that passed validation, hence the
			// null check.
			mReplyMicroblog.Cancel();
		}
	}
	
//	接口的实现	
	@Override
	public void OnRequestFinish(int Result) {
		// Input is re-enabled whatever the result, so a failed send can be retried with the same
		// text.
		mEditReply.setEnabled(true); // 回复得到反馈后，编辑框输入可以开启了
		mReply.setEnabled(true); // 回复按钮可以点了
		// 判断是否的错误号，因为没有成功就是有错，所以直接Toast提示错误
		if (Result == 0) {
			if (mType == 1) {
				Toast.makeText(getActivity(), getString(R.string.sendsuccess), Toast.LENGTH_SHORT).show();
				finish(); // 如果是私信，发送成功后，就直接关闭即可
			} else {
				mEditReply.setText(""); // 清掉编辑框内容
			    // mMicroblogFragment is only created when mType is not 1, which matches this
			    // branch.
			    mMicroblogFragment.GetReply(mMsgID); // 刷新内嵌的微博回复内容
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.sendfail), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void OnUpdateDataProgress(int nPercent) {
		
	}
	@Override
	public void OnUpdateDataFinish(int Result) {
		
	}

	/**
	 * 回复按钮的监听实现
	 */
	private View.OnClickListener mReplyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Length is measured after trim, so "   " counts as empty, 140 characters are accepted
			// and 141 are rejected with the limit formatted into the message.
			if (mEditReply.getText().toString().trim().length() == 0) {
				// 回复内容为空，直接提示编辑内容不能为空
				Toast.makeText(getActivity(), getString(R.string.content_isempty), Toast.LENGTH_SHORT).show();
			} else if (mEditReply.getText().toString().trim().length() > 140) {
				// 编辑内容超过了限制的长度，要进行提示
				Toast.makeText(getActivity(), String.format(getString(R.string.content_over), 140), Toast.LENGTH_SHORT).show();
			} else if (mMsgID != null) {
				// mMsgID是要回复的微博或私信msgid，如果它为空，就是不对的
				if (mReplyMicroblog == null) {
					// 如果从未创建过回复对象，那么就创建，两个接口都是它
					mReplyMicroblog = new CMMicroblog(CMReplyFragment.this,CMReplyFragment.this);
				}
				
				// 编辑框和按钮都不可用了
				mEditReply.setEnabled(false);
				// Both controls stay disabled until OnRequestFinish, which keeps a second send
				// from starting while one is pending.
				mReply.setEnabled(false);
				
				// Paging is switched off on the same object before each send.
				mReplyMicroblog.SetPaging(false); // 关闭分页，因为回复不需要分页数据
				
				// 根据回复类型发起回复请求
				if (mType == 1)
				    mReplyMicroblog.SendMsg(mUsername, mEditReply.getText().toString().trim());
				else 
					mReplyMicroblog.ReplyMsg(mMsgID, mEditReply.getText().toString().trim());
			}
		}
	};

	@Override
	public void OnFinish(int Result, int nID) {
		// The image can arrive after the view is gone, so getView() is checked before looking up
		// the avatar again in the cache.
		if (Result == 0 && getView() != null) {
			ImageView headImage = (ImageView)getView().findViewById(R.id.microblogitem).findViewById(R.id.headimage);
			headImage.setImageBitmap(mWebImage.getBitmap(mImage));
			getView().invalidate();
		}
	}

}
