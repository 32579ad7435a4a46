/*
 * Screen for writing a new comment on an item, reading id, flag and replyid from the arguments
 * that newInstance builds. Shortly after setup it toggles the soft keyboard; the issue button
 * validates the trimmed text and sends it through CMComment.SendComment, passing the sync checkbox
 * state. Success sets RESULT_OK and closes the screen, and failures show a toast. onDestroyView
 * cancels the timer and any pending request.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMComment;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.zydx.R;

import java.util.Timer;
import java.util.TimerTask;

public class CMCommentReplyFragment extends BaseFragment implements
		IMCommon.IMSimpleResultListener {
	/**
	 * Limit on the trimmed comment length; it is also shown as the input hint.
	 */
	private static final int COMMENT_MAX = 200;

	private EditText mEditComment = null;
	private CheckBox mCheckSync = null;
	private String msFlag = null;// 评论条目类型
	private String msID = null;// 条目id
	private String mReplyID = null;// 回复评论id
	private Timer mTimer = null;
	/**
	 * Only the simple-result listener is given, so send results arrive in OnRequestFinish.
	 */
	private CMComment mComment = new CMComment(null, this, null);
	
	/**
	 * Packs title, id, flag and replyid under the argument keys "title", "id", "flag" and
	 * "replyid".
	 */
	public static CMCommentReplyFragment newInstance(String stitle,String sid,String sflag,String sReplyID) {
		CMCommentReplyFragment f = new CMCommentReplyFragment();
        Bundle args = new Bundle();
        args.putString("title",stitle);
        args.putString("id",sid);
        args.putString("flag",sflag);
        args.putString("replyid",sReplyID);
        f.setArguments(args);
        return f;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ui_edit, container, false);
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(getString(R.string.allcomment));
		setLeftBack();
		setRightNaviTxt(getString(R.string.issue));
		setRightOnClick(mCommentListener);
		
		msID = getArguments().getString("id");
		msFlag = getArguments().getString("flag");
		mReplyID = getArguments().getString("replyid");

		mCheckSync = (CheckBox) getView().findViewById(R.id.chk);
		if (mReplyID.length() == 0) {
		}

		mEditComment = (EditText)getView().findViewById(R.id.edit);
		
		// The task runs on the Timer's background thread 300 ms after setup and toggles the soft
		// keyboard; onDestroyView cancels the timer so it cannot fire after the view is gone.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask()
		{
			public void run()
			{
				InputMethodManager imm = (InputMethodManager) mEditComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
				
			}
		}, 300);
		
		mEditComment.setHint(getString(R.string.content_over,
				COMMENT_MAX));
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mTimer != null)
			mTimer.cancel();
		if (mComment != null)
			mComment.Cancel();
	}
	
	/**
	 * Trimmed text must be 1 to 200 characters; for example, 250 characters shows content_over and
	 * nothing is sent.
	 */
	private View.OnClickListener mCommentListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			CMGlobal.HideIME(getActivity(), mEditComment);
			if (mEditComment.getText().toString().trim().length() == 0) {
				Toast.makeText(getActivity(), getString(R.string.content_isempty), Toast.LENGTH_SHORT).show();
			} else if (mEditComment.getText().toString().trim().length() > COMMENT_MAX) {
				Toast.makeText(getActivity(), getString(R.string.content_over, COMMENT_MAX), Toast.LENGTH_SHORT).show();
			} else {
				// Sends only when flag and id are set and replyid is empty; the comment is posted
				// with "" as its third argument.
				if (msFlag != null && msID != null && mReplyID.length() <= 0) {
					if (mComment.SendComment(msFlag, msID, "",
							mEditComment.getText().toString().trim(),
							mCheckSync.isChecked())) {
						mEditComment.setText("");
					} else {
						Toast.makeText(getActivity(), getString(R.string.sendcommenting), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};
	
	@Override
	public void OnRequestFinish(int Result) {
		if (Result != 0) {
			// The toast for other failures uses the application context from CMGlobal rather than
			// the activity.
			CMGlobal gl = CMGlobal.getInstance();
			// 8: 离线状态不支持
			if(Result == 8){
				Toast.makeText(getActivity(), String.format(getString(R.string.notsupportoffline), getText(R.string.issue).toString()), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(gl.GetApplication(), gl.GetApplication()
					.getText(R.string.commentfail).toString(), Toast.LENGTH_SHORT).show();
			}
		} else {
			((BaseActivity)getActivity()).setFragmentResult(Activity.RESULT_OK);
			finish();
		}
	}
}
