/*
 * Shows a form for starting a new topic in the group given by the "groupid" argument, and sends
 * the title and message through a CMTopicList that is created on first submit. While a send runs,
 * the mbcommiting flag and disabled inputs block a second submit. OnRequestFinish unlocks the
 * form, and on success it reports result 1 to the activity and closes the screen; otherwise it
 * shows a failure notice.
 */
package com.soldenor.mlplayer.pad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CMTopicList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.zydx.R;

public class CMNewTopicFragment extends BaseFragment implements
		IMCommon.IMSimpleResultListener {
	private CMTopicList mTopic = null;
	private String mGroupID = null;
	private EditText mEditTitle = null;
	private EditText mEditMessage = null;
	private Button mBtnOk = null;
	private boolean mbcommiting = false;

	public static CMNewTopicFragment newInstance(String sGroupID) {
		CMNewTopicFragment f = new CMNewTopicFragment();
		Bundle b = new Bundle();
		b.putString("groupid", sGroupID);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.newtopic, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(getString(R.string.newtopic));
		setLeftBack();
		setRightNaviNone();
		// Reads the group id only now, at view setup; it is passed unchanged with every send.
		mGroupID = getArguments().getString("groupid");
		mEditTitle = (EditText) getView().findViewById(R.id.EditTitle);
		mEditMessage = (EditText) getView().findViewById(R.id.EditMessage);
		mBtnOk = (Button) getView().findViewById(R.id.BtnOk);
		mBtnOk.setOnClickListener(mCommitListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mTopic != null) {
			// Cancels a send still in progress if the screen closes before it finishes.
			mTopic.Cancel();
		}
	}

	@Override
	public void OnRequestFinish(int Result) {
		mbcommiting = false;
		mEditTitle.setEnabled(true);
		mEditMessage.setEnabled(true);
		mBtnOk.setEnabled(true);
		// Result 1 is the value list screens such as CMMicroBlogListFragment check in
		// onFragmentResult before they reload.
		if (Result == 0) {
			((BaseActivity) this.getActivity()).setFragmentResult(1);
			((BaseActivity) this.getActivity()).PopOneFragment();
		} else {
			Toast.makeText(this.getActivity(),
					getText(R.string.newtopic_fail).toString(),
					Toast.LENGTH_SHORT).show();
		}
	}

	private View.OnClickListener mCommitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String sTitle = mEditTitle.getText().toString().trim();
			String sMessage = mEditMessage.getText().toString().trim();
			// Both fields must hold text after trimming; if either is empty, nothing is sent.
			if (sTitle.length() == 0 || sMessage.length() == 0) {
				Toast.makeText(CMNewTopicFragment.this.getActivity(),
						getText(R.string.content_isempty).toString(),
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (!mbcommiting) {
				if (mTopic == null) {
					// Created only on the first submit and then reused; only this fragment is
					// passed as a listener, in the second argument.
					mTopic = new CMTopicList(null,
							CMNewTopicFragment.this);
				}
				mbcommiting = true;
				mEditTitle.setEnabled(false);
				mEditMessage.setEnabled(false);
				mBtnOk.setEnabled(false);
				// Arguments go in the order group id, message, then title.
				mTopic.SendNewTopic(mGroupID, sMessage, sTitle);
			}
		}
	};
}
