/*
 * Lets the user set a new password by typing it twice, then sends it with the name and check code
 * taken from the launching intent through CMResetPassword. The click handler validates the fields,
 * locks the form and shows the progress view. OnRequestFinish receives the result code, unlocks
 * the form and hides the progress view, then reports the outcome; on success it sets result code 2
 * and closes the screen.
 */
package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMResetPassword;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.zydx.R;

public class CMModifyPassword extends BaseActivity implements IMCommon.IMSimpleResultListener{

	private EditText mEditNew 		= null;
	private EditText mEditCfm 		= null;
	private Button	 mCommit		= null;
	/**
	 * Created on the first valid submit, then reused for any later attempt.
	 */
	private CMResetPassword			mResetPassword;
	/**
	 * May be null if the layout lacks this view, so startWait and cancelWait check before using
	 * it.
	 */
	private View     	loadProgress=null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.modifypassword);
        
        this.setTitle(R.string.menupwdchange);
        setLeftBack();
        
        mEditNew = (EditText)findViewById(R.id.newpassword);
        mEditCfm = (EditText)findViewById(R.id.confimpwd);
        mCommit	 = (Button)findViewById(R.id.BtnOk);
        mCommit.setOnClickListener(mPwdChgListener);
        
        loadProgress = findViewById(R.id.dialog_view);
    }

    private View.OnClickListener mPwdChgListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Checks run in order: empty new password, empty confirmation, mismatch. Both fields
			// are trimmed first, so "abc " and "abc" count as equal.
			if (mEditNew.getText().toString().trim().length() == 0) {
				Toast.makeText(CMModifyPassword.this, getText(R.string.nonewpassword).toString(), Toast.LENGTH_SHORT).show();
				mEditNew.setFocusable(true);
				return;
			}
			else if (mEditCfm.getText().toString().trim().length() == 0) {
				Toast.makeText(CMModifyPassword.this, getText(R.string.passworddiff).toString(), Toast.LENGTH_SHORT).show();
				mEditNew.setFocusable(true);
				return;
			}
			else if (!mEditCfm.getText().toString().trim().equals(mEditNew.getText().toString().trim())) {
				Toast.makeText(CMModifyPassword.this, getText(R.string.passworddiff).toString(), Toast.LENGTH_SHORT).show();
				mEditNew.setFocusable(true);
				return;
			}
			if (mResetPassword == null) {
				mResetPassword = new CMResetPassword(CMModifyPassword.this);
			}
			// Lock the form while the request is running
			mEditNew.setEnabled(false);
			mEditCfm.setEnabled(false);
			mCommit.setEnabled(false);
			// getStringExtra returns null when an extra is absent; the value is passed on
			// unchanged.
			String name = getIntent().getStringExtra("name");
			String checkcode = getIntent().getStringExtra("checkcode");
			// The trimmed text is what gets sent, so leading and trailing spaces never reach the
			// request.
			mResetPassword.ChangePWD(name, checkcode, mEditNew.getText().toString().trim());
			startWait();
		}
	};
    
    private void startWait(){
    	if (loadProgress != null) {
    		loadProgress.setVisibility(View.VISIBLE);
		}
	}
	
	private void cancelWait(){
		if (loadProgress != null) {
    		loadProgress.setVisibility(View.GONE);
		}
	}
    
	@Override
	public void OnRequestFinish(int Result) {
		    // Unlocks the form for every result, undoing the lock set in the click handler.
		    cancelWait();
			mEditNew.setEnabled(true);
			mEditCfm.setEnabled(true);
			mCommit.setEnabled(true);
		    // Result 0 is success, 8 gets the offline message, and any other code gets the generic
		    // error.
		    if (Result == 0) {
				Toast.makeText(this, getText(R.string.pwdchangesuccess).toString(), Toast.LENGTH_SHORT).show();	
				setResult(2);
				finish();
			}else if (Result == 8) {
				// Operation not available offline
				Toast.makeText(CMModifyPassword.this, 
						String.format(getString(R.string.notsupportoffline), getText(R.string.menupwdchange).toString())
						, Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(CMModifyPassword.this, getText(R.string.pwdchangeerror).toString(), Toast.LENGTH_SHORT).show();
			}
	}

}
