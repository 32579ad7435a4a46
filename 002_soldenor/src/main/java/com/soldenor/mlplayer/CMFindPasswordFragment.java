/*
 * Shows a password-recovery screen in which the text typed into the edit box is submitted through
 * CMRetrievePass, and the outcome comes back through OnRequestFinish. A result of 0 hides the
 * input panel, shows the returned message on the second panel and keeps it in mMsg. The login
 * button then opens mMsg as a URI with a VIEW intent and sets a flag, and onResume calls finish
 * once that flag is set.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMRetrievePass;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.zydx.R;

/**
 * 找回密码界面
 * 
 */
public class CMFindPasswordFragment extends BaseFragment implements
		IMCommon.IMSimpleResultListener {
	private LinearLayout linearOne = null;
	private LinearLayout linearTwo = null;
	private EditText mEdit = null;
	/**
	 * Set only by a successful OnRequestFinish; the same string is shown on the result panel and
	 * parsed as the URI that the login button opens.
	 */
	private String mMsg = "";
	private CMRetrievePass mRetrieve = null;
	private TextView textView = null;
	/**
	 * Becomes true when the login button launches the VIEW intent, so the next onResume, on
	 * returning from that screen, calls finish.
	 */
	private boolean bool = false;

	public static CMFindPasswordFragment newInstance() {
		CMFindPasswordFragment fragment = new CMFindPasswordFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.findpassword, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.findbackpassword);
		setLeftBack();
		setRightNaviNone();
		// Creates the retriever only once, with this fragment as its listener, so a repeated
		// onActivityCreated keeps the existing instance.
		if (mRetrieve == null)
			mRetrieve = new CMRetrievePass(this);

		linearOne = (LinearLayout) getView().findViewById(R.id.linearone);
		linearTwo = (LinearLayout) getView().findViewById(R.id.lineartwo);
		Button buttonNext = (Button) linearOne.findViewById(R.id.buttonext);
		Button buttonLogin = (Button) linearTwo
				.findViewById(R.id.buttonlogin);
		textView = (TextView) linearTwo.findViewById(R.id.textlogin);
		mEdit = (EditText) linearOne.findViewById(R.id.edit);

		buttonNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The keyboard is hidden before either branch, so the empty-input toast is not
				// covered by it.
				CMGlobal.HideIME(CMFindPasswordFragment.this.getActivity(), mEdit);
				// Trimming makes whitespace-only input count as empty, so it shows the toast
				// instead of being committed.
				if (mEdit.getText().toString().trim().equals("")) {
					Toast.makeText(
									CMFindPasswordFragment.this.getActivity(),
									getString(R.string.content_isempty), 0)
							.show();
				} else {
					// Nothing changes on screen here; the panels switch only when OnRequestFinish
					// reports 0.
					mRetrieve.Commit(mEdit.getText().toString().trim());
				}
			}
		});

		buttonLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bool = true;
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri url = Uri.parse(mMsg);
				intent.setData(url);
				startActivity(intent);
			}
		});

	}

	public void onResume() {
		super.onResume();
		if (bool)
			finish();
	}

	public void OnRequestFinish(int Result) {
		// Any non-zero result leaves the input panel visible so the user can correct the text and
		// tap next again.
		if (Result == 0) {
			mMsg = mRetrieve.getPMsg();
			// The input panel leaves the layout and the result panel appears.
			linearOne.setVisibility(View.GONE);
			linearTwo.setVisibility(View.VISIBLE);
			textView.setText(mMsg);

		} else {
			Toast.makeText(getActivity(), getString(R.string.passwordmailno), 0)
					.show();
		}
	}
}
