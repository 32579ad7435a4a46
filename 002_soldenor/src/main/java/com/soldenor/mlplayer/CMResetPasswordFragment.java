/*
 * Changes the account password from three text fields: onActivityCreated binds the fields and the
 * OK button, the click listener validates the input and passes the old and new passwords to
 * CMResetPassword, and OnRequestFinish receives the result code. Between Commit and the callback
 * the inputs are locked and a wait indicator is shown, so the user cannot resubmit while waiting.
 * Result 0 closes the fragment, and any other code leaves it open with a message.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMResetPassword;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.zydx.R;

public class CMResetPasswordFragment extends BaseFragment implements IMCommon.IMSimpleResultListener {
	private EditText mEditOld = null;
	private EditText mEditNew = null;
	private EditText mEditCfm = null;
	private Button mCommit = null;

	private CMResetPassword mResetPassword;

	public static CMResetPasswordFragment newInstance() {
		CMResetPasswordFragment f = new CMResetPasswordFragment();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching; the views are looked up in onActivityCreated, since
		// getView() only returns this view after onCreateView has returned.
		View v = inflater.inflate(R.layout.resetpassword, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.menupwdchange);
		setLeftBack();
		setRight2NaviNone();
		
		// The fields are bound here, so the click listener and OnRequestFinish rely on this having
		// run first.
		mEditOld = (EditText) getView().findViewById(R.id.EditOldPassword);
		mEditNew = (EditText) getView().findViewById(R.id.EditNewPassword);
		mEditCfm = (EditText) getView().findViewById(R.id.EditCfmPassword);

		mCommit = (Button) getView().findViewById(R.id.BtnOk);
		mCommit.setOnClickListener(this.mPwdChgListener);
	}
	
	private View.OnClickListener mPwdChgListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Checks run in the order old, new, confirm, match, and the first failure shows a
			// toast and returns before any request is built; text is trimmed, so "   " counts as
			// empty.
			if (mEditOld.getText().toString().trim().length() == 0) {
				Toast.makeText(getActivity(), getText(R.string.nooldpassword)
						.toString(), Toast.LENGTH_SHORT).show();

				mEditOld.setFocusable(true);
				return;
			}
			if (mEditNew.getText().toString().trim().length() == 0) {
				Toast.makeText(getActivity(), getText(R.string.nonewpassword)
						.toString(), Toast.LENGTH_SHORT).show();

				mEditNew.setFocusable(true);
				return;
			}

			if (mEditCfm.getText().toString().trim().length() == 0) {
				Toast.makeText(getActivity(), getText(R.string.passworddiff)
						.toString(), Toast.LENGTH_SHORT).show();
				mEditNew.setFocusable(true);
				return;
			}

			// Both sides are trimmed, so "abc " and "abc" count as equal, and the trimmed value is
			// what Commit receives.
			if (!mEditCfm.getText().toString().trim()
					.equals(mEditNew.getText().toString().trim())) {
				Toast.makeText(getActivity(), getText(R.string.passworddiff)
						.toString(), Toast.LENGTH_SHORT).show();
				mEditNew.setFocusable(true);
				return;
			}

			// Created once and reused, and it reports back through this fragment's
			// OnRequestFinish.
			if (mResetPassword == null)
				mResetPassword = new CMResetPassword(CMResetPasswordFragment.this);

			// Stays locked until OnRequestFinish re-enables it.
			mEditOld.setEnabled(false);
			mEditNew.setEnabled(false);
			mEditCfm.setEnabled(false);
			mCommit.setEnabled(false);

			mResetPassword.Commit(mEditOld.getText().toString().trim(), mEditNew
					.getText().toString().trim());
			
			startWait();
		}

	};

	@Override
	public void OnRequestFinish(int Result) {
		// Every result unlocks the form, so a failed change can be retried at once.
		cancelWait();
		
		mEditOld.setEnabled(true);
		mEditNew.setEnabled(true);
		mEditCfm.setEnabled(true);
		mCommit.setEnabled(true);

		if (Result == 0) {
			Toast.makeText(getActivity(), getText(R.string.pwdchangesuccess).toString(), Toast.LENGTH_SHORT).show();

			finish();
		}
		else if(Result == 8){
			Toast.makeText(getActivity(),
					String.format(getString(R.string.notsupportoffline), getText(R.string.menupwdchange).toString()),
					Toast.LENGTH_SHORT).show();
		}
		else {
			Toast.makeText(getActivity(), getText(R.string.pwdchangeerror).toString(), Toast.LENGTH_SHORT).show();
		}
	}

}
