/*
 * Shows the question passed in the arguments and lets the user post an answer of 1 to 140 trimmed
 * characters. The publish button's listener checks the text and creates a CMQAList on first use,
 * with this fragment as its listener. It then disables the editor and calls AnswerQuestion.
 * OnRequestFinish re-enables the editor; on success it sets RESULT_OK for the caller and closes,
 * and otherwise it shows a toast. mbcommiting together with the disabled editor stops a second
 * submission until the first request ends.
 */
package com.soldenor.mlplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMQAList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 回答问题
 */
public class CMQAnswerFragment extends BaseFragment implements IMCommon.IMSimpleResultListener,IMCommon.IMUpdateDataListener
{
	/**
	 * This length limit is used in the hint and in the check of the trimmed answer.
	 */
	private static final int mAnswerMax = 140;
	
	private EditText mText = null;
		
	private LinearLayout mQuestion = null;	
	private CMQAList mContenthandler = null;	//答案列表
	/**
	 * Set when a request is sent and cleared in OnRequestFinish; publish clicks in between are
	 * dropped.
	 */
	private boolean mbcommiting = false;

	private String mQuestionID = new String();
	
	public static BaseFragment newInstance(Bundle  info)
	{
		CMQAnswerFragment f = new CMQAnswerFragment();	
		f.setArguments(info);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.qanswer, container, false);		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		setTitle(R.string.answqa);
		setLeftBack();
		setRightNaviTxt(getString(R.string.publish));
		setRightOnClick(mCommitListener);
		
		mText = (EditText)getView().findViewById(R.id.edit);
		// A one-shot timer toggles the soft keyboard 300 ms after setup, then cancels itself so
		// its thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				InputMethodManager inputManager = (InputMethodManager) mText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 300);
		
		// The content_over text is formatted with the 140 limit.
		mText.setHint(String.format(getString(R.string.content_over), mAnswerMax));
		
		mQuestion = (LinearLayout)getView().findViewById(R.id.questionitem);
		
		Bundle bd = getArguments();
		// With no arguments, mQuestionID stays empty and the question header is left unfilled.
		if( null != bd )
		{
		    {
			    // The question ID is the only argument used in submission; the rest only fill the
			    // header.
			    mQuestionID = bd.getString("questionid");
			    ImageView icon = (ImageView) mQuestion.findViewById(R.id.leftimage);
			    
			    WebImageCache.getInstance().loadBitmap(icon, bd.getString("icon"), 0);
			    
			    TextView text = (TextView) mQuestion.findViewById(R.id.name);
			    text.setText(bd.getString("name"));
			    
			    text = (TextView) mQuestion.findViewById(R.id.question);
			    text.setText(bd.getString("question"));
			    
			    String str = new String();
			    str = getString(R.string.qapv);
			    // Each stat line is its label followed by the number, for example the qapv text
			    // then the view count.
			    str += bd.getInt("pv");
			    
			    text = (TextView) mQuestion.findViewById(R.id.pv);
			    text.setText(str);
			    str = getString(R.string.answqa);
			    str += bd.getInt("count");
			    text = (TextView) mQuestion.findViewById(R.id.answer);
			    text.setText(str);
			    
			    str = getString(R.string.wanted);
			    str += bd.getInt("value");
			    text = (TextView) mQuestion.findViewById(R.id.value);
			    text.setText(str);
			    
			    text = (TextView) mQuestion.findViewById(R.id.pubdate);
			    text.setText(bd.getString("pubdate"));
			}
		}
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (mContenthandler != null)
		{
			// Cancels a pending answer request so its result is not delivered to a dead view.
			mContenthandler.Cancel();
		}
	}
	
	private View.OnClickListener mCommitListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			String sText = mText.getText().toString().trim();
			if (sText.length() == 0)
			{
				 Toast.makeText(getActivity(),getString(R.string.content_isempty), Toast.LENGTH_SHORT).show();
				 mText.setFocusable(true);
				 return;
			}
			// For example, 141 trimmed characters are rejected with the same message used as the
			// hint.
			if (sText.length() > mAnswerMax)
			{
				Toast.makeText(getActivity(),String.format(getString(R.string.content_over),mAnswerMax), Toast.LENGTH_SHORT).show();
				mText.setFocusable(true);
		        return;
			}
			if (mbcommiting)
			{
				return;
			}
			
			if (mContenthandler == null)
			{
				mContenthandler = new CMQAList();
				
				mContenthandler.SetListener(CMQAnswerFragment.this, CMQAnswerFragment.this, null); 
			}
				
			// The flag is set and the editor disabled before the request is sent, so a fast second
			// tap is dropped.
			mbcommiting = true;
			mText.setEnabled(false); //禁用控件,防止重复提交
			mContenthandler.AnswerQuestion(mQuestionID, 0, sText);
		}
	};

	@Override
	public void OnUpdateDataProgress(int nPercent)
	{
	}

	@Override
	public void OnUpdateDataFinish(int Result)
	{
	}
	
	@Override
	public void OnRequestFinish(int Result)
	{
		// If the view is gone, the UI update and the result are skipped.
		if (getView() != null)
		{
			mbcommiting = false;
    		mText.setEnabled(true); //恢复控件
			// RESULT_OK lets the fragment that opened this screen know the answer was posted.
			if (Result == 0)
			{
				((BaseActivity) getActivity()).setFragmentResult(Activity.RESULT_OK);
			    finish();
			}
			else if (Result == 8)	// 离线模式下不支持
			{
				 Toast.makeText(getActivity(),String.format(getString(R.string.notsupportoffline),getText(R.string.menusend).toString()), Toast.LENGTH_SHORT).show();
			}
			else
				Toast.makeText(getActivity(),getText(R.string.sendfail).toString(), Toast.LENGTH_SHORT).show();
		}
	}
}
