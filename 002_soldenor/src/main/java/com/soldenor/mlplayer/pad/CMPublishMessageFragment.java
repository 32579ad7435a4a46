/*
 * Shows a compose dialog that either posts a public microblog message (type 0) or sends a private
 * message to a given username (type 1), and caps the text at 140 characters. The arguments can
 * prefill the text, and for type 1 they supply the recipient's full name for the heading and the
 * username for sending. Publishing disables the button and sends through a CMMicroblog that is
 * created on first use. OnRequestFinish re-enables the button, and on success it reports result 1
 * and closes the dialog so the calling list can reload.
 */
package com.soldenor.mlplayer.pad;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.CMMicroblog;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.zydx.R;

public class CMPublishMessageFragment extends BaseFragment implements
		IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener {
	private Button mBtnPublish = null;
	private TextView mMessage = null;
	private EditText mEdtMessage = null;
	private CMMicroblog mMicroblog = null;
	private int mType = 0;
	private String mFullname = null;
	private String mUsername = null;

	public static CMPublishMessageFragment newInstance(int nType, String sMsg,String sFullname,String sUsername) {
		CMPublishMessageFragment f = new CMPublishMessageFragment();
		Bundle b = new Bundle();
		b.putString("msg", sMsg);
		b.putInt("type", nType);
		b.putString("fullname", sFullname);
		b.putString("username", sUsername);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.publishmessage, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mBtnPublish = (Button) getView().findViewById(R.id.BtnOk);
		mBtnPublish.setOnClickListener(mPublishListener);
		mMessage = (TextView) getView().findViewById(R.id.message);
		mEdtMessage = (EditText) getView().findViewById(R.id.edtmessage);
		mEdtMessage.addTextChangedListener(mTextwatcher);
		String stxt = this.getArguments().getString("msg");
		if (stxt != null) {
			mEdtMessage.setText(stxt);
			// Puts the cursor after any prefilled text.
			mEdtMessage.setSelection(stxt.length());
		}
		
		// A missing type falls back to 0, the public post mode.
		mType = this.getArguments().getInt("type",0);
		mFullname = this.getArguments().getString("fullname");
		mUsername = this.getArguments().getString("username");
		
		// Type 1 changes the button label and shows which user the private reply goes to.
		if(mType == 1){
			mBtnPublish.setText(getString(R.string.menusend));
			mMessage.setText(String.format(getString(R.string.replayprivate),mFullname));
		}
		setTitle(R.string.publishmessage);
		this.setLeftBack();
		this.setRightNaviNone();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mMicroblog != null) {
			mMicroblog.Cancel();
		}
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {

	}

	@Override
	public void OnUpdateDataFinish(int Result) {

	}

	@Override
	public void OnRequestFinish(int Result) {
		// Re-enabled on both outcomes so a failed send can be retried.
		mBtnPublish.setEnabled(true);
		if (Result == 0) {
			Toast.makeText(getActivity(), getText(R.string.sendsuccess).toString(),
					Toast.LENGTH_SHORT).show();
			((BaseActivity) this.getActivity()).setFragmentResult(1);
			finish();
		} else {
			Toast.makeText(getActivity(), getText(R.string.sendfail).toString(),
					Toast.LENGTH_SHORT).show();
		}
	}

	private View.OnClickListener mPublishListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A message that is blank after trimming is not sent; the cursor just moves to the
			// start.
			if (mEdtMessage.getText().toString().trim().length() <= 0) {
				mEdtMessage.setSelection(0);
			} else {
				if (mMicroblog == null) {
					mMicroblog = new CMMicroblog(
							CMPublishMessageFragment.this,
							CMPublishMessageFragment.this);
				}
				mBtnPublish.setEnabled(false);
				// Paging is turned off so the send is not treated as a paged load.
				mMicroblog.SetPaging(false);
				if(mType == 1){
					// Type 1 sends to mUsername, the recipient supplied by the caller; other types
					// post to the public stream.
					mMicroblog.SendMsg(mUsername, mEdtMessage.getText().toString().trim());
						
				}else{
					mMicroblog.SendMsg(mEdtMessage.getText().toString().trim());
				}
			}
		}
	};

	private TextWatcher mTextwatcher = new TextWatcher() {
		private CharSequence temp = null;

		@Override
		public void afterTextChanged(Editable arg0) {
			// 限制字数
			if (temp.length() > 140) {
				CharSequence s = temp.subSequence(0, 140);
				mEdtMessage.setText(s);
				mEdtMessage.setSelection(140);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Keeps the sequence that afterTextChanged measures.
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
}
