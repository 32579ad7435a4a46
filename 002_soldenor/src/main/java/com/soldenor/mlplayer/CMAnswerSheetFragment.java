package com.soldenor.mlplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMExercise;
import com.soldenor.mlplayer.business.CMWrongQuestion;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TQuestionItem;
import com.soldenor.zydx.R;

import java.text.NumberFormat;

public class CMAnswerSheetFragment extends BaseFragment implements AdapterView.OnItemClickListener,
										IMCommon.IMSimpleResultListener{
	
	private GridViewAdapter gridvAdpter = null;
	private GridView gridview = null;
	private CMWrongQuestion mExecise = null;
	private Button			sheetcommitexam;
	private int nType = 0;// 1 练习 0 非练习
	private int time = 0;
	private String strId = "";
	private TextView mTextone = null;

	private class ViewHolder {
		TextView textview;
	}

	// 答题卡网格的适配器
	private class GridViewAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		private int nCount = 0;
		public GridViewAdapter(Context c,int nType) {
			// nCount holds the mode flag, not a count. A value of 1 selects right/wrong colouring.
			nCount = nType;
			mInflater = LayoutInflater.from(c);
		}

		public void loadata(int nType){
		}
		@Override
		public int getCount() {
			return mExecise == null ? 0 : mExecise.size();
		}

		@Override
		public Object getItem(int position) {
			// Each call builds a new item filled by GetQuestionItem. It returns null only when
			// there is no sheet.
			TQuestionItem mItem = mExecise == null ? null : new TQuestionItem();
			if (mExecise != null) {
				mExecise.GetQuestionItem(position, mItem);
			}
			return mItem;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.exam_answer_sheetitem, null);
				holder = new ViewHolder();
				holder.textview = (TextView) convertView.findViewById(R.id.gridtext);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.textview.setText(String.valueOf(position + 1));
			TQuestionItem mItem = (TQuestionItem)getItem(position);
			if(nCount == 1){
				// Type 4 is judged by comparing answer strings. Other types go through
				// isOptionAnswerRight.
				if(mItem.GetType() != 4){
					// Every branch sets both background and text colour because grid cells are
					// recycled. A branch that skipped one would keep the colour of an earlier
					// question.
					if(mExecise.isOptionAnswerRight(position))
					{
						holder.textview.setBackgroundResource(R.drawable.answer_sheet_exercise_right);
						holder.textview.setTextColor(getActivity().getResources().getColor(R.color.color_text_white));
					}
					else if(!mExecise.isOptionAnswerRight(position) && mItem.GetsChecked()){
						 holder.textview.setBackgroundResource(R.drawable.answer_sheet_exercise_wrong);
						 holder.textview.setTextColor(getActivity().getResources().getColor(R.color.color_text_white));
					}
					else
					{
						holder.textview.setBackgroundResource(R.drawable.search_gridview_item);
						holder.textview.setTextColor(getActivity().getResources().getColor(R.color.color_text_dark));
					}
				}
				else{
					 if(mItem.GetRightAnswer().equals(mItem.GetAnswer())){
						 holder.textview.setBackgroundResource(R.drawable.answer_sheet_exercise_right);
						 holder.textview.setTextColor(getActivity().getResources().getColor(R.color.color_text_white));
					 }
					 else if(mItem.GetsChecked()){
						 holder.textview.setBackgroundResource(R.drawable.answer_sheet_exercise_wrong);
						 holder.textview.setTextColor(getActivity().getResources().getColor(R.color.color_text_white));
					 }
					 else{
						 holder.textview.setBackgroundResource(R.drawable.search_gridview_item);
						 holder.textview.setTextColor(getActivity().getResources().getColor(R.color.color_text_dark));
					 }
				}
			}
			else{
				// Both branches set the selected state for the same recycling reason.
				if(mExecise.IsQuestionComplete(position)){//已经答题的
					holder.textview.setSelected(true);
				}
				else{
					holder.textview.setSelected(false);
				}
			}
			return convertView;
		}
	}

	public CMAnswerSheetFragment() {
		super();
	}

	/**
	 * The caller must pass a non-null sheet: onActivityCreated closes the screen when it is null,
	 * and the no-argument constructor leaves it null.
	 */
	public CMAnswerSheetFragment(CMWrongQuestion m_pExamExercise, int i, String string, int nTime) {
		super();
		mExecise = m_pExamExercise;
		nType = i;
		strId = string;
		time = nTime;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.exam_answer_sheet, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mExecise == null) {
			finish();
			return;
		}
		setTitle(R.string.endexercise);
		setLeftBack();
		
		mTextone = (TextView)getView().findViewById(R.id.exam_textviewone);
		
		int nCount = mExecise.GetDoneCount();
		
		if(nType == 1)//练习
		{
			setRightNaviNone();
			
			Button button = (Button) getView().findViewById(R.id.rightbuttonexecise);
			button.setVisibility(View.VISIBLE);
			button.setText(getString(R.string.restart));
			
			SpannableStringBuilder oneStyle = new SpannableStringBuilder(String.format(getString(R.string.sheetnum),nCount));
			// Offset 6 assumes the count starts at character 6 of the formatted sheetnum string.
			// For example, nCount 12 colours characters 6 to 8. Editing that string resource moves
			// the highlight.
			oneStyle.setSpan(
					new ForegroundColorSpan(getResources().getColor(R.color.course_seria)), 6,
					String.valueOf(nCount).length() + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			CMExercise excise = new CMExercise();
			int mRightcount = excise.GetRightCountExcise(strId);
			SpannableStringBuilder twoStyle = new SpannableStringBuilder(String.format(getString(R.string.sheetrightnum),mRightcount));
			// Offset 2 assumes the right count starts at character 2 of sheetrightnum.
			twoStyle.setSpan(
					new ForegroundColorSpan(getResources().getColor(R.color.course_seria)), 2,
					String.valueOf(mRightcount).length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			oneStyle.append(twoStyle);
			
			if(nCount > 0){
				// For example, 3 right out of 4 done gives 0.75, which the percent format shows as
				// "75.00%" using the locale's separators.
				double mRcount = mRightcount*1.0 / (nCount*1.0);
				
				 NumberFormat number = NumberFormat.getPercentInstance();
				    number.setMinimumFractionDigits(2);
				    String str=number.format(mRcount);
			    SpannableStringBuilder mRight = new SpannableStringBuilder(String.format(getString(R.string.exciseright),str));
			    // Offset 3 assumes the percentage starts at character 3 of exciseright.
			    mRight.setSpan(
			    		new ForegroundColorSpan(getResources().getColor(R.color.course_seria)), 3,
			    		str.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    oneStyle.append(mRight);            
			}
			else{
				// With no answers done the ratio would divide by zero, so a literal with the same
				// two decimals is shown instead.
				String str="0.00%";
				SpannableStringBuilder mRightp = new SpannableStringBuilder(String.format(getString(R.string.exciseright),str));
			    mRightp.setSpan(
			    		new ForegroundColorSpan(getResources().getColor(R.color.course_seria)), 3,
			    		str.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    
			    oneStyle.append(mRightp);
			}
			
			mTextone.setText(oneStyle);
			
			// rightbuttonexecise
			 button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name)
			            .setMessage(getText(R.string.restartexercise))
			            .setPositiveButton(getText(R.string.OK), new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int which) {
			                	// The result is set and the sheet closed only if clearing
			                	// succeeds. Otherwise the sheet stays open.
			                	if(mExecise.ClearAnswer()){
			    					((BaseActivity)getActivity()).setFragmentResult(3);
			    					finish();
				    			}
			                }
			            }).setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int which) {
			                	
			                }
			            }).create().show();
					}
						 });
		}
		else//考试
		{
				// Registers this fragment so OnRequestFinish receives the commit result.
				mExecise.SetListener(null,this);
				setRightNaviNone();
				sheetcommitexam = (Button) getView().findViewById(R.id.rightbuttonexecise);
				sheetcommitexam.setVisibility(View.VISIBLE);
				sheetcommitexam.setText(getString(R.string.sheetcommitexam));
				
				String strOne = String.format(getString(R.string.sheetexamnum), mExecise.size());
				int mCount = mExecise.GetDoneCount();
				
				SpannableStringBuilder mStyle = new SpannableStringBuilder(String.format(getString(R.string.sheetexamfinishnum),mCount));
				mStyle.setSpan(
						new ForegroundColorSpan(getResources().getColor(R.color.course_seria)), 2,
						String.valueOf(mCount).length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The span is set before the insert on purpose. Inserting text ahead of a span
				// shifts it, so an offset of 2 stays relative to the finish-count text.
				mStyle.insert(0,strOne);
				
				// time is in seconds. For example, 125 gives 2 minutes and 5 seconds.
				int timeminute = time / 60;
				int timemilion = time - timeminute * 60;
				if (timeminute < 1) {
					mStyle.append(String.format(getString(R.string.sheetexamtime),0,time));
				} else {
					mStyle.append(String.format(getString(R.string.sheetexamtime),timeminute,timemilion));
				}
				
				mTextone.setText(mStyle);
				
				sheetcommitexam.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Disabling blocks a second submit. The button is enabled again on cancel
						// or when the request finishes.
						sheetcommitexam.setEnabled(false);
						Commit();
					}
				});
		}
		
		
		gridview = (GridView) getActivity().findViewById(R.id.exam_gridview);
		// The existing adapter is kept if the view is rebuilt.
		if (gridvAdpter == null) {
			gridvAdpter = new GridViewAdapter(getActivity(),nType);
		}
		gridview.setAdapter(gridvAdpter);
		gridvAdpter.loadata(nType);
		gridview.setOnItemClickListener(this);
	}
	
	void Commit(){
		new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name)
        .setMessage(getText(R.string.comfirmcommitexam))
        .setPositiveButton(getText(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// The wait shown here is dismissed in OnRequestFinish.
            	startWait();
    	    	mExecise.Commit();
            }
        }).setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	sheetcommitexam.setEnabled(true);
            }
        }).create().show();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Selecting a cell records its index for the caller and closes the sheet.
		mExecise.SetCurIndex(position);
		finish();
	}

	@Override
	public void OnRequestFinish(int Result){
		cancelWait();
		// The result can arrive after the view is gone. The wait is still cancelled, but no UI is
		// touched.
		if(getView() != null){
			if(sheetcommitexam != null){
				sheetcommitexam.setEnabled(true);
			}
			// Only 0 counts as success. Any other result only re-enables the button.
			if(Result == 0){
				Toast.makeText(getActivity(), String.format(getString(R.string.commitsuccess),getString(R.string.examlist)), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("bool", true);
				((BaseActivity) getActivity()).setFragmentResult(1,intent);
				finish();
			}
		}
	}
}
