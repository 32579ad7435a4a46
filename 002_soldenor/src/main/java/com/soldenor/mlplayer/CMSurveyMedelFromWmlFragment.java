/*
 * Shows a detail page for one survey, exercise or exam, chosen by the "type" argument, and starts
 * answering it from a button. onActivityCreated binds the views and asks the matching list object
 * to fetch the item by id; the list reports back through OnUpdateDataFinish, which fills the
 * labels, the right-hand navigation action and the button text. For exercises and exams the
 * fetched item and list are stored in CMGlobal's mExamExeciseUIData, so the answering pages,
 * onResume and the ranking click all read the same objects. When the user comes back, onResume
 * (guarded by mback) or onFragmentResult (by request and result code) copies progress from that
 * shared data into the page.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMExamList;
import com.soldenor.mlplayer.business.CMExercise;
import com.soldenor.mlplayer.business.CMExerciseList;
import com.soldenor.mlplayer.business.CMGeneral;
import com.soldenor.mlplayer.business.CMSurveyList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TExamListItem;
import com.soldenor.mlplayer.business.TExerciseListItem;
import com.soldenor.mlplayer.business.TSurveyListItem;
import com.soldenor.mlplayer.ui.RoundProgressBar;
import com.soldenor.zydx.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts both as the target of results from dialog fragments it starts and as the listener that
 * receives the asynchronous load result of the exercise and exam lists.
 */
public class CMSurveyMedelFromWmlFragment extends BaseFragment implements
		BaseActivity.OnFragmentResultListener, IMCommon.IMUpdateDataListener {
	private TextView title = null;
	private TextView needText = null;
	private TextView categoryText = null;
	private TextView datetext = null;
	private TextView mWrongText = null;
	private TextView rigthText = null;
	private TextView coreText = null;
	private TextView totalScore = null;
	private Button button = null;
	private TextView titlenumText = null;
	private TextView timenumText = null;
	private TextView tatolnumText = null;
	private TextView passnumText = null;
	private RoundProgressBar progressBar = null;
	private TextView myScore = null;
	private TextView introText = null;
	private int nType = 0; // 1 survey; 2 exercise; 3 exam;
	/**
	 * Whether the exam has already been submitted; it selects between the review and the take-exam
	 * paths of the button and between the score ring and the start/continue text.
	 */
	private boolean iScomplete;
	private int nIndex = 0; // start question index
	/**
	 * Time handed to the exam page when it is started or resumed. It is taken from the item's
	 * remaining time, or from strTime times 60 for a fresh exam.
	 */
	private int time = 0;
	private String strId = "";
	private String strTitle = "";

	/**
	 * Values copied from the fetched item in OnUpdateDataFinish; for the types where a value has
	 * no meaning it is set to empty or zero there.
	 */
	String strDesc = "";
	String strDate = "";
	String strCategory = "";
	int strTime = 0, nVcount = 0, nCcount = 0, nQuestioncount = 0,
			nFullmark = 0, nPassmark = 0;
	/**
	 * Set just before leaving for an answering page, so that onResume knows to reload progress
	 * from the shared UI data; each reader clears it again.
	 */
	private boolean mback = false;
	/**
	 * Only the list that matches nType is created, so the other two stay null for the fragment's
	 * lifetime.
	 */
	private CMSurveyList mSurveyList = null;
	private CMExamList mExamList = null;
	private CMExerciseList mExerciseList = null;

	/**
	 * Packs the type (1, 2 or 3) and the item id into the arguments bundle, which
	 * onActivityCreated reads back.
	 */
	public static CMSurveyMedelFromWmlFragment newInstance(int type, String id) {
		CMSurveyMedelFromWmlFragment f = new CMSurveyMedelFromWmlFragment();

		Bundle b = new Bundle();
		b.putInt("type", type);
		b.putString("id", id);

		f.setArguments(b);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_survey_page, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without arguments nType stays 0, so no load is started and the button does nothing.
		Bundle bd = getArguments();
		if (bd != null) {
			nType = bd.getInt("type");
			strId = bd.getString("id");
		}

		setLeftBack();

		totalScore = (TextView) getView().findViewById(R.id.total_score);
		title = (TextView) getView().findViewById(R.id.title);
		needText = (TextView) getView().findViewById(R.id.need_text);
		categoryText = (TextView) getView().findViewById(R.id.category_text);
		datetext = (TextView) getView().findViewById(R.id.date_text);
		progressBar = (RoundProgressBar) getView().findViewById(R.id.roundBar);
		// Starts the ring at 360, the same value the animation uses for a full ring, so it shows
		// complete until a score animation sets new values.
		progressBar.setProgress(360);
		myScore = (TextView) getView().findViewById(R.id.myscore);
		titlenumText = (TextView) getView().findViewById(R.id.title_num);
		timenumText = (TextView) getView().findViewById(R.id.time_num);
		tatolnumText = (TextView) getView().findViewById(R.id.tatol_num);
		passnumText = (TextView) getView().findViewById(R.id.pass_num);
		introText = (TextView) getView().findViewById(R.id.introduce_text);
		rigthText = (TextView) getView().findViewById(R.id.rigrht_text);
		coreText = (TextView) getView().findViewById(R.id.finish_text);
		mWrongText = (TextView) getView().findViewById(R.id.wrongtext);
		button = (Button) getView().findViewById(R.id.button);

		// The views must be bound before the load starts, because OnUpdateDataFinish writes to
		// them when the result arrives.
		if (nType == 1) // survey
		{
			mSurveyList = new CMSurveyList(this);

			mSurveyList.GetSurveyById(strId);
		} else if (nType == 2) // exercise
		{
			mExerciseList = new CMExerciseList();
			mExerciseList.SetListener(this);

			mExerciseList.GetExerciseById(strId);
		} else if (nType == 3) // exam
		{
			mExamList = new CMExamList();
			mExamList.SetListener(this);

			mExamList.GetExamById(strId);
		}

		// The wait indicator stays up until OnUpdateDataFinish calls cancelWait, whatever the
		// result code.
		startWait();

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A survey opens as a dialog with request code 1; mback is not set, so onResume
				// does nothing for surveys.
				if (nType == 1)// survey
				{
					CMSurveyFragment fragment = CMSurveyFragment.newInstance(
							strId, strTitle);
					((BaseActivity) getActivity()).startDialogFragmentForResult(
							fragment, 1, CMSurveyMedelFromWmlFragment.this);
				} else if (nType == 2)// exercise
				{
					// The exercise page starts at nIndex, the current question index taken from
					// the item, so answering continues where it stopped.
					mback = true;
					CMExamExerciseFragment fragment = CMExamExerciseFragment
							.newInstance(1, strId, strTitle, nIndex, 0);
					((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
				}

				else if (nType == 3)// exam
				{
					// A submitted exam opens in review with all fragments popped; an unsubmitted
					// one opens as a dialog with the remaining time, and its submit result comes
					// back through onFragmentResult with request code 1.
					if (iScomplete) {
						mback = true;
						CMExamExerciseFragment fragment = CMExamExerciseFragment
								.newInstance(5, strId, strTitle, nIndex, 0);
						((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
					} else {
						mback = true;
						CMExamExerciseFragment fragment = CMExamExerciseFragment
								.newInstance(4, strId, strTitle, nIndex, time);
						((BaseActivity) getActivity()).startDialogFragmentForResult(
								fragment, 1, CMSurveyMedelFromWmlFragment.this);
					}
				}
			}
		});

	}

	
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the fragment; the score thread posts its ring values here, because views may only be
	 * changed on that thread.
	 */
	private Handler mHandler = new Handler()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			// The list holds three values in fixed order: the ring's start progress, its progress
			// and the whole score to print.
			List<Integer> list =(List<Integer>) msg.obj;
			progressBar.setmStartProgress(list.get(0));
			progressBar.setProgress(list.get(1));
			myScore.setText(""+list.get(2));
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// After the exercise page returns, progress is read back from the shared item that
		// OnUpdateDataFinish stored in CMGlobal.
		if (mback == true && nType == 2) {
			CMGlobal gl = CMGlobal.getInstance();
			mback =false;
			CMExerciseList mExecise = new CMExerciseList();
			mExecise = gl.mExamExeciseUIData.exexiselist;
			TExerciseListItem mExeciseitem = new TExerciseListItem();
			mExeciseitem = gl.mExamExeciseUIData.exciseitem;
			int nQuestioncount = mExeciseitem.GetQuestioncount();
			// The item is refreshed in the shared list first, so the current index and counts read
			// next reflect the answers just given.
			mExecise.Refresh(mExeciseitem);
			nIndex = mExeciseitem.GetCurIndex();

			CMExercise handlerp = new CMExercise();
			// The wrong-answer count decides whether the right navigation shows the wrong-question
			// entry and its badge.
			int mWrongCount = handlerp.GetWrongCountExcise(strId);

			// mWrongText is bound in onActivityCreated, so this branch works even if the load
			// failed.
			if (mWrongCount == 0) {
				setRightNaviNone();
				mWrongText.setVisibility(View.GONE);
			} else {
				setRightNaviTxt(getString(R.string.wrongquestions));
				mWrongText.setVisibility(View.VISIBLE);
				mWrongText.setText(String.valueOf(mWrongCount));
			}
			// Completed questions are the total minus the unanswered ones; for 20 questions with 5
			// unanswered this gives 15 and the button offers to start again.
			int nCcount = mExeciseitem.GetQuestioncount()
					- mExeciseitem.GetUncompletecount();
			if (nCcount > 0) {
				button.setText(getString(R.string.startexciseagain));
			} else {
				button.setText(getString(R.string.startexcise));
			}
			// The highlight starts at offset 2 and covers the digits of nCcount, so the
			// excisefinish text must place the count right after its first two characters.
			SpannableStringBuilder mstyle = new SpannableStringBuilder(
					String.format(getString(R.string.excisefinish), nCcount)
							+ "/" + String.valueOf(nQuestioncount));

			// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
			mstyle.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.course_seria)), 2, 2 + String.valueOf(nCcount)
					.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			needText.setText(mstyle);
			needText.setVisibility(View.VISIBLE);

			// With no questions the accuracy line is left as it was.
			if (nQuestioncount != 0) {
				if (nCcount != 0) {
					// Accuracy is right answers divided by completed questions; 12 right of 15
					// completed gives 0.8, which the percent format with two fraction digits
					// prints as 80.00% in an English locale.
					double mRcount = (handlerp.GetRightCountExcise(strId) * 1.0) / (nCcount * 1.0);
					NumberFormat number = NumberFormat.getPercentInstance();
					number.setMinimumFractionDigits(2);
					String str = number.format(mRcount);
					SpannableStringBuilder mRight = new SpannableStringBuilder(
							String.format(getString(R.string.exciseright), str));

					// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
					mRight.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.course_seria)),
							3,
							3 + String.valueOf(str).length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					rigthText.setText(mRight);

				} else {
					String str = "0.00%";
					SpannableStringBuilder mRightp = new SpannableStringBuilder(
							String.format(getString(R.string.exciseright), str));

					// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
					mRightp.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.course_seria)),
							3,
							3 + String.valueOf(str).length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					rigthText.setText(mRightp);
				}
			}
		}
		// After the exam page returns, the page reads the index and remaining time that page
		// stored in the shared UI data.
		if (nType == 3 && mback) {
			mback = false;
			CMGlobal gl = CMGlobal.getInstance();
			CMExamList mExam = new CMExamList();
			mExam = gl.mExamExeciseUIData.examelist;
			TExamListItem mExamitem = new TExamListItem();
			mExamitem = gl.mExamExeciseUIData.examitem;
			// For an unfinished exam both the reached question index and the remaining duration
			// are written into the item and saved through Update, so the next click resumes with
			// them.
			if (iScomplete == false) {

				button.setText(getString(R.string.continueexam));
				int count = gl.mExamExeciseUIData.examcount;
				int nTime = gl.mExamExeciseUIData.examduration;
				mExamitem.SetCurrIndex(count);
				mExamitem.SetRemainTime(nTime);
				mExam.Update(mExamitem);
				nIndex = mExamitem.GetCurrIndex();
				time = mExamitem.GetRemainTime();

			} else {
				// For a submitted exam only the index is taken over, for the review mode opened by
				// the button.
				int count = gl.mExamExeciseUIData.examcount;
				mExamitem.SetCurrIndex(count);
				nIndex = mExamitem.GetCurrIndex();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	// 响应Fragment返回数据
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 means the exam was submitted: the shared item is marked complete, its
		// completion count raised by one and saved through the shared list.
		if (resultCode == 1) {
			mback = false;
			CMGlobal gl = CMGlobal.getInstance();
			CMExamList mExam = new CMExamList();
			mExam = gl.mExamExeciseUIData.examelist;
			TExamListItem mExamitem = new TExamListItem();
			mExamitem = gl.mExamExeciseUIData.examitem;
			mExamitem.SetIsComplete(true);
			iScomplete = true;
			// count is read before the increment, so the label below shows count + 1, matching the
			// stored value.
			int count = mExamitem.GetUsercompletecount();
			mExamitem.SetUsercompletecount(count + 1);
			mExam.Update(mExamitem);
			// After submission the button is kept only if answers may be viewed; otherwise it is
			// hidden and the view with id "view" is shown instead.
			if (mExamitem.GetIsComplete() == true) {
				if (mExamitem.GetViewAnswer() == true) {
					button.setVisibility(View.VISIBLE);
					button.setText(getString(R.string.checkexam));
				} else {
					button.setVisibility(View.GONE);
					getView().findViewById(R.id.view).setVisibility(
							View.VISIBLE);
				}
			}

			// The highlight starts at offset 2 and covers the digits of the new count; for a count
			// of 9 the span is 2 to 3.
			SpannableStringBuilder style = new SpannableStringBuilder(
					String.format(getString(R.string.examenumber), count + 1));

			// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
			style.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.course_seria)), 2, 2 + String.valueOf(count + 1)
					.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			rigthText.setText(style);
			// The required count is drawn with its highlight starting at offset 3.
			int mCount = mExamitem.GetRequirecount();
			SpannableStringBuilder nstyle = new SpannableStringBuilder(
					String.format(getString(R.string.examenumbertotal), mCount));
			// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
			nstyle.setSpan(new ForegroundColorSpan(getResources().getColor(
					R.color.course_seria)), 3,
					3 + String.valueOf(mCount).length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			coreText.setText(nstyle);
			Toast.makeText(
					getActivity(),
					String.format(getString(R.string.commitsuccess),
							getString(R.string.examlist)), Toast.LENGTH_SHORT)
					.show();
		}
		// Result code 2 passes result 1 on to this fragment's own caller and closes the page.
		if (resultCode == 2) {
			((BaseActivity) getActivity()).setFragmentResult(1);
			finish();
		}
		// Request code 3 is the wrong-question dialog; it is checked apart from the result code,
		// so the badge is refreshed on any return from that dialog.
		if (requestCode == 3) {
			mback = false;
			CMExercise exercise = new CMExercise();
			int count = exercise.GetWrongCountExcise(strId);
			if (count == 0) {
				mWrongText.setVisibility(View.GONE);
				setRightNaviNone();
			} else {
				mWrongText.setVisibility(View.VISIBLE);
				mWrongText.setText(String.valueOf(count));
			}

		}

		return;
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		// The wait indicator is removed before the view check, so it is cleared even if the page
		// has already lost its view.
		cancelWait();

		// The view may already be gone when the load finishes, and every branch below uses it.
		if (getView() == null)
			return;

		// 0 is the success code; 4, 8 and any other value each show their own failure toast.
		if (Result == 0) {
			if (nType == 1) {
				// Only the first entry of the fetched list is used, as the load asked for a single
				// id.
				TSurveyListItem item = mSurveyList.get(0);

				strTitle = item.GetTitle();
				strDesc = item.GetDesc();
				strDate = item.GetExpiredate();
				strCategory = "";
				nVcount = item.GetInvitecount();
				nCcount = item.GetCompletecount();
				nQuestioncount = 0;
				strTime = 0;
				nFullmark = 0;
				nPassmark = 0;
				iScomplete = false;
				nIndex = 0;

			} else if (nType == 2) {
				TExerciseListItem item = mExerciseList.get(0);

				strTitle = item.GetTitle();
				strDesc = item.GetDesc();
				strDate = item.GetPubdate();
				strCategory = item.GetCategory();
				nVcount = item.GetUsercompletecount();
				// For exercises nCcount is the number of answered questions, 20 total and 5
				// unanswered giving 15.
				nCcount = item.GetQuestioncount() - item.GetUncompletecount();
				nQuestioncount = item.GetQuestioncount();
				strTime = 0;
				nFullmark = 0;
				nPassmark = 0;
				iScomplete = false;
				nIndex = item.GetCurIndex();
				// Stored so that the exercise page and onResume work on this same item and list.
				CMGlobal.getInstance().mExamExeciseUIData.exciseitem = item;
				CMGlobal.getInstance().mExamExeciseUIData.exexiselist = mExerciseList;
			} else if (nType == 3) {
				TExamListItem item = mExamList.get(0);

				strTitle = item.GetTitle();
				strDesc = item.GetDesc();
				strDate = item.GetPubdate();
				strCategory = item.GetCategory();
				nVcount = item.GetUsercompletecount();
				// For exams nCcount holds the required count, not a completed count, and the
				// labels below print it as such.
				nCcount = item.GetRequirecount();
				nQuestioncount = item.GetQuestioncount();
				strTime = item.GetDuration();
				nFullmark = item.GetFullmark();
				nPassmark = item.GetPassmark();
				iScomplete = item.GetIsComplete();
				nIndex = item.GetCurrIndex();
				CMGlobal.getInstance().mExamExeciseUIData.examitem = item;
				CMGlobal.getInstance().mExamExeciseUIData.examelist = mExamList;

			}
			// This instance is used only to read the wrong and right counts for exercises.
			CMExercise handler = new CMExercise();
			if (nType == 1) {
				setTitle(R.string.surveydetail);// 问卷
				setRightNaviNone();

			} else if (nType == 2) {

				mWrongText = (TextView) getView().findViewById(R.id.wrongtext);
				setTitle(R.string.excisedetail);// 练习
				int count = handler.GetWrongCountExcise(strId);
				if (count == 0) {
					mWrongText.setVisibility(View.GONE);

				} else {
					setRightNaviTxt(getString(R.string.wrongquestions));
					mWrongText.setVisibility(View.VISIBLE);
					mWrongText.setText(String.valueOf(count));
				}

				// The right navigation is wired even when the badge is hidden; the click checks
				// the badge visibility instead.
				setRightOnClick(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Request code 3 makes onFragmentResult refresh the wrong count when this
						// dialog returns.
						if (mWrongText.isShown()) {
							mback = true;
							CMExamExerciseFragment fragment = CMExamExerciseFragment
									.newInstance(2, strId, strTitle, nIndex, 0);
							
							((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, 3, CMSurveyMedelFromWmlFragment.this) ;
										
							
						} else {
							Toast.makeText(getActivity(),
									getString(R.string.no_questioncategory),
									Toast.LENGTH_SHORT).show();
						}

					}

				});
			} else if (nType == 3) {

				setTitle(R.string.examdetail);
				setRightNaviNone();
			}

			if (nType == 1) {
				title.setText(strTitle);
				// The highlight starts at 7 plus the digits of nVcount and covers the digits of
				// nCcount; for 12 invited and 5 completed the span is 9 to 10, so the
				// survey_detail text must lay out its numbers that way.
				SpannableStringBuilder style = new SpannableStringBuilder(
						String.format(getString(R.string.survey_detail),
								nVcount, nCcount));

				// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
				style.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.course_seria)),
						7 + String.valueOf(nVcount).length(),
						7 + String.valueOf(nVcount).length()
								+ String.valueOf(nCcount).length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				needText.setText(style);
				needText.setVisibility(View.VISIBLE);
				datetext.setVisibility(View.GONE);
				categoryText.setText(getString(R.string.survey_stop_date)
						+ "  " + strDate);
				button.setText(getString(R.string.startsurvey));

			} else if (nType == 2) {
				title.setText(strTitle);
				// 已完成
				SpannableStringBuilder mstyle = new SpannableStringBuilder(
						String.format(getString(R.string.excisefinish), nCcount)
								+ "/" + String.valueOf(nQuestioncount));

				// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
				mstyle.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.course_seria)), 2, 2 + String.valueOf(nCcount)
						.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				needText.setText(mstyle);
				needText.setVisibility(View.VISIBLE);

				// Without answered questions the rate would divide by zero, so a fixed 0.00% is
				// shown instead.
				if (nCcount != 0) {
					double mRcount = (handler.GetRightCountExcise(strId) * 1.0) / (nCcount * 1.0);
					NumberFormat number = NumberFormat.getPercentInstance();
					number.setMinimumFractionDigits(2);
					String str = number.format(mRcount);
					SpannableStringBuilder mRight = new SpannableStringBuilder(
							String.format(getString(R.string.exciseright), str));

					// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
					mRight.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.course_seria)),
							3,
							3 + String.valueOf(str).length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					rigthText.setText(mRight);

				} else {
					String str = "0.00%";
					SpannableStringBuilder mRightp = new SpannableStringBuilder(
							String.format(getString(R.string.exciseright), str));

					// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
					mRightp.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.course_seria)),
							3,
							3 + String.valueOf(str).length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					rigthText.setText(mRightp);
				}
				categoryText.setText(getString(R.string.surveycategory) + " "
						+ strCategory);
				datetext.setText(getString(R.string.publishdate) + " "
						+ strDate);
				// The button offers a fresh start only when no question has been answered yet.
				if (nCcount == 0) {
					button.setText(getString(R.string.startexcise));
				} else {
					button.setText(getString(R.string.startexciseagain));
				}
			} else if (nType == 3) {
				// 排名
				setRightNaviTxt(getString(R.string.ranking));
				setRightOnClick(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The ranking address comes from the fetched exam, as newInstance puts no
						// "url". The URL goes through FormatUrlBySID before the page opens.
						String strUrl = CMGlobal.getInstance().mExamExeciseUIData.examitem.GetRankurl();
						if (strUrl != null && !strUrl.equals("")) 
						{
							CMGeneral wml = new CMGeneral();
							strUrl = wml.FormatUrlBySID(strUrl);
							CMWmlFragment fragment = CMWmlFragment.newInstance(getString(R.string.ranking), strUrl, "", "","" , "", "", false, 1);
							((BaseActivity) getActivity()).PushFragmentTo(fragment, null, 0);
						}
					}
				});

				// The duration and pass-mark rows are shown only for exams.
				LinearLayout timeLinear = (LinearLayout) getView()
						.findViewById(R.id.time_linear);
				LinearLayout passLinear = (LinearLayout) getView()
						.findViewById(R.id.pass_linear);
				timeLinear.setVisibility(View.VISIBLE);
				passLinear.setVisibility(View.VISIBLE);
				title.setText(strTitle);

				TExamListItem mExamitem = new TExamListItem();
				// The item is read from the shared data set just above, so it is the same object
				// as the loaded item.
				mExamitem = CMGlobal.getInstance().mExamExeciseUIData.examitem;
				if (iScomplete == true) {
					if (mExamitem.GetViewAnswer() == true) {
						button.setVisibility(View.VISIBLE);
						button.setText(getString(R.string.checkexam));
					} else {
						button.setVisibility(View.GONE);
					}
					FrameLayout layout = (FrameLayout) getView().findViewById(
							R.id.showinfo);
					layout.setVisibility(View.VISIBLE);
					// The score is captured in a final local so the background thread can read it.
					final float textScores = mExamitem.GetTestscores();
					// animate the score ring step by step up to the achieved score
					new Thread(new Runnable() 
					{
						@Override
						public void run() {
							float score = 0;
							// The step is in thousandths of a score point, so 360 degrees equal
							// nFullmark. For nFullmark 100 each degree of the ring adds about
							// 277.8 to score, which is kept at 1000 times the real value.
							double size = nFullmark * 1000.0 / 360;
							int angle = 0;
							// A zero score skips the animation and posts one message with progress
							// 360 and score 0 at once.
							if(textScores == 0)
							{
								List<Integer> list = new ArrayList<Integer>();
								list.add(angle);
								list.add(360);
								list.add(0);
								Message msg = new Message();
								msg.obj = list;
								mHandler.sendMessage(msg);
									
								
							}
							else
							{
								try {
									// The first pause of 400 ms lets the page appear before the
									// ring starts moving.
									Thread.sleep(400);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
								// Each pass advances the ring one degree and waits 10 ms until the
								// scaled score reaches the achieved score or the ring is full. For
								// textScores 60 with nFullmark 100, this stops after about 216
								// steps, showing score 60 after about 2.2 s.
								while (score / 1000 < textScores && angle < 360) 
								{
									angle++;
									score = (float) (angle * size);
									try {
										List<Integer> list = new ArrayList<Integer>();
										list.add(angle);
										list.add(360-angle);
										// The printed score is the whole part of score divided by
										// 1000, so it stays 0 for the first 3 steps with a full
										// mark of 100 (833.3) and becomes 1 at step 4 (1111.1).
										list.add((int)(score >= 1000 
												? score / 1000 : 0));
										Message msg = new Message();
										msg.obj = list;
										mHandler.sendMessage(msg);
											
										Thread.sleep(10);
									} catch (InterruptedException e) 
									{
										e.printStackTrace();
									}
								}
								
								
							}
						}
					}).start();
				} else {
					// A remaining time below the full duration times 60 means the exam was started
					// before; with strTime 30 and remaining 1200 the button says continue and time
					// becomes 1200, not 1800.
					if (mExamitem.GetRemainTime() < strTime * 60) {
						button.setText(getString(R.string.continueexam));
						time = mExamitem.GetRemainTime();
					} else {
						button.setText(getString(R.string.startexam));
						time = strTime * 60;
					}

				}
				// The score label's highlight starts at offset 2 and covers the digits of the
				// score.
				int credit = mExamitem.GetTestscores();
				SpannableStringBuilder mstyle = new SpannableStringBuilder(
						String.format(
								getString(R.string.exam_examlist_detail2),
								credit));
				// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
				mstyle.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.course_seria)), 2,
						2 + String.valueOf(credit).length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				// nVcount here is the user's completion count, highlighted from offset 2.
				SpannableStringBuilder style = new SpannableStringBuilder(
						String.format(getString(R.string.examenumber), nVcount));
				// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
				style.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.course_seria)), 2,
						2 + String.valueOf(nVcount).length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				rigthText.setText(style);

				// The required count is highlighted from offset 3, as in onFragmentResult.
				SpannableStringBuilder nstyle = new SpannableStringBuilder(
						String.format(getString(R.string.examenumbertotal),
								nCcount));
				// ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
				nstyle.setSpan(new ForegroundColorSpan(getResources().getColor(
						R.color.course_seria)), 3,
						3 + String.valueOf(nCcount).length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				coreText.setText(nstyle);

				categoryText.setText(getString(R.string.surveycategory) + " "
						+ strCategory);
				datetext.setText(getString(R.string.publishdate) + " "
						+ strDate);
				titlenumText.setText(getString(R.string.titletotal) + " "
						+ String.valueOf(nQuestioncount));

				// The duration, full mark and pass mark are filled into their format strings as
				// they come from the item.
				timenumText.setText(String.format(
						getString(R.string.timelong), strTime));

				tatolnumText.setText(String.format(getString(R.string.totalcredit), nFullmark));
				totalScore.setText(String.format(getString(R.string.totalcredit), nFullmark));
				passnumText.setText(String.format(getString(R.string.passcredit), nPassmark));

			}

			// A null or empty description leaves the intro blank rather than showing only its
			// label.
			if (strDesc != null && strDesc.equals("") == false) {
				introText.setText(getString(R.string.description) + " "
						+ strDesc);
			} else {
				introText.setText("");
			}

		} else if (Result == 4) {
			// Result 4 shows the search-failure text.
			Toast.makeText(getActivity(),
					getString(R.string.contacts_search_fail),
					Toast.LENGTH_SHORT).show();
		} else if (Result == 8) {
			// Result 8 shows the not-supported-offline text with the survey label filled in, for
			// every type.
			Toast.makeText(
					getActivity(),
					String.format(getString(R.string.notsupportoffline),
							getString(R.string.survey)), Toast.LENGTH_SHORT)
					.show();
		} else {
			// Any other non-zero result falls back to the generic failure text, and the fields
			// keep their initial values.
			Toast.makeText(getActivity(), getString(R.string.fail_survey),
					Toast.LENGTH_SHORT).show();
		}

	}
}
