/*
 * Feedback form: checks that the trimmed suggestion is non-empty and at most 50 characters, then
 * sends it with the second field through CMFeedback, which is created on first use with this
 * fragment as its result listener. While a commit is pending, mbcommiting blocks repeats, both
 * fields are disabled and a wait indicator is shown. OnRequestFinish undoes all of this, then
 * closes the screen on result 0 or shows an offline or failure toast.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMFeedback;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.zydx.R;

public class CMFeedbackFragment extends BaseFragment implements IMCommon.IMSimpleResultListener {

	private CMFeedback mFeedback = null;
	private EditText mEditSuggestion = null;
	private EditText mEditMode = null;
	private Button mButCommit = null;
	/**
	 * True from submission until OnRequestFinish; it stops repeated taps from sending again.
	 */
	private boolean mbcommiting = false;
	
	static CMFeedbackFragment newInstance() {
		CMFeedbackFragment f = new CMFeedbackFragment();
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.feedback, container, false);
		return v;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setTitle(getString(R.string.feedback));
		setLeftBack();
		
		mEditSuggestion = (EditText) this.getView().findViewById(R.id.EditSuggestion);
		mEditMode = (EditText) this.getView().findViewById(R.id.EditSuggestion_mode);
		mButCommit = (Button) this.getView().findViewById(R.id.BtnOk);
		mButCommit.setOnClickListener(mCommitListener);
	}

	@SuppressWarnings("static-access")
	private View.OnClickListener mCommitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String sSuggestion = mEditSuggestion.getText().toString().trim();
			if (sSuggestion.length() == 0) {
				Toast.makeText(getActivity(), getText(R.string.suggestion_isempty).toString(), Toast.LENGTH_SHORT).show();
				mEditSuggestion.setFocusable(true);
				return;
			}
			else if (sSuggestion.length() > 50) {
				Toast.makeText(getActivity(), getText(R.string.suggestion_over).toString(), Toast.LENGTH_SHORT).show();
				mEditSuggestion.setFocusable(true);
				return;
			}

			if (mbcommiting)
				return;
			// Created once and reused, with this fragment registered as its result listener.
			if (mFeedback == null)
				mFeedback = new CMFeedback(CMFeedbackFragment.this);

			mbcommiting = true;
			mEditSuggestion.setEnabled(false);
			mEditMode.setEnabled(false);
			mFeedback.CommitFeedback(sSuggestion,mEditMode.getText().toString().trim());
			startWait();
		}

	};

	@SuppressWarnings("static-access")
	@Override
	public void OnRequestFinish(int Result) {
		// The wait indicator, flag and fields are restored first, so the form is usable again
		// after any result.
		cancelWait();
		mbcommiting = false;
		mEditSuggestion.setEnabled(true);
		mEditMode.setEnabled(true);
		if (Result == 0) {
			Toast.makeText(getActivity(), getText(R.string.suggestion_success).toString(), Toast.LENGTH_SHORT).show();
			finish();
		}else if(Result == 8){
			Toast.makeText(getActivity(), String.format(getString(R.string.notsupportoffline), getString(R.string.feedback)), Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(getActivity(), getText(R.string.sendfail).toString(), Toast.LENGTH_SHORT).show();
		}

	}

}
