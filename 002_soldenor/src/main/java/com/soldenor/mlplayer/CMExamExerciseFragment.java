/*
 * Shows a set of questions one per page and records the user's answers, in five modes picked by
 * the nType argument: 1 is an exercise, 2 and 3 are wrong-question lists, 4 is a timed exam and 5
 * views exam questions. SetData starts an asynchronous load, and OnUpdateDataFinish then fills the
 * pager, places it on the start page and starts the exam timer. onPageSelected and the bottom
 * buttons call Save on the page being left and update its wrong or right flag, and onPause writes
 * the status back and keeps the exam position and remaining time in CMGlobal. Outer and page
 * fragments share static fields: the question source m_pExamExercise, the mode m_nType and the
 * mButDo and mButNext buttons. Committing goes through Commit or the timer, and OnRequestFinish
 * reports the outcome.
 */
package com.soldenor.mlplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.common.logging.Log;
import com.soldenor.mlplayer.business.CMExam;
import com.soldenor.mlplayer.business.CMExercise;
import com.soldenor.mlplayer.business.CMExerciseList;
import com.soldenor.mlplayer.business.CMWrongQuestion;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TExamListItem;
import com.soldenor.mlplayer.business.TExerciseListItem;
import com.soldenor.mlplayer.business.TOption;
import com.soldenor.mlplayer.business.TQuestionItem;
import com.soldenor.mlplayer.ui.TimerCountdown;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.zydx.R;

import java.util.ArrayList;

/**
 * Parent fragment that receives the load and commit callbacks and the answer-sheet dialog results
 * through the implemented listener interfaces.
 */
public class CMExamExerciseFragment extends BaseFragment implements
		IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener,
		ViewPager.OnPageChangeListener, BaseActivity.OnFragmentResultListener {
	/**
	 * Static, so the static page fragment class can read it. SetData assigns a CMExercise or a
	 * CMExam to it, which the language only allows if both can be assigned to CMWrongQuestion.
	 */
	private static CMWrongQuestion m_pExamExercise;
	private MyAdapter mAdapter;
	private ViewPagerCustom mViewPager;
	/**
	 * Pager position of the question on screen. onPageSelected still holds the old value here when
	 * it saves the page being left.
	 */
	private int mCurCheckPosition = 0;
	private TimerCountdown mTimer;
	/**
	 * Set when onPause stops the exam timer or when a commit request finishes. While it is set,
	 * onPause skips saving status, and onResume clears it and may resume the timer.
	 */
	private boolean mCommit = false;
	/**
	 * Set before an answer sheet opens. onResume then moves the pager to the index held by
	 * m_pExamExercise, and onPageSelected skips saving once for that jump.
	 */
	private boolean mExeciseBack = false;
	/**
	 * Set by answer-sheet result 3. onPageSelected then clears the answer views of pages entered
	 * in exercise mode.
	 */
	private boolean mRedoExecise = false;
	/**
	 * Start page from the "index" argument, used by all modes except 2 and 3, which always start
	 * at 0.
	 */
	private int mIndexCurent = 0;
	/**
	 * Exam time in seconds from the arguments. OnUpdateDataFinish multiplies it by 1000 for the
	 * timer base, so 90 gives 90000.
	 */
	private int mTime = 0;
	/**
	 * Static copy of the mode, read directly by the page fragments.
	 */
	private static int m_nType;
	private Button mButLast;
	// Tag of mButDo: 1 = see answer, 2 = add/remove wrong question,
	// 3 = answer shown in exercise mode, 4 = answer shown in wrong-question mode
	private static Button mButDo;
	/**
	 * Static so the page fragments can relabel it on the last question. onDestroyView sets it to
	 * null.
	 */
	private static Button mButNext;
	/**
	 * Cleared when the question load fails. onPause then only keeps the exam duration and does not
	 * touch the pages.
	 */
	boolean isSuccess = true;

	/**
	 * Packs the arguments read in onActivityCreated. time is only read when nType is 4.
	 */
	public static CMExamExerciseFragment newInstance(int nType, String sID,
			String sTtitle, int nIndex, int time) {
		CMExamExerciseFragment f = new CMExamExerciseFragment();
		Bundle b = new Bundle();
		b.putString("sID", sID);
		b.putInt("nType", nType);
		b.putString("sTitle", sTtitle);
		b.putInt("index", nIndex);
		b.putInt("time", time);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built with the child fragment manager because each page is a child fragment. The pager
		// gets this adapter only once data is there: in SetData for modes 2 and 3, and in
		// OnUpdateDataFinish otherwise.
		mAdapter = new MyAdapter(getChildFragmentManager());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.examwrap, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The three buttons and the timer must be looked up before SetData, which disables them
		// and then reads them.
		mButLast = (Button) getView().findViewById(R.id.butlast);
		mButDo = (Button) getView().findViewById(R.id.butdo);
		mButNext = (Button) getView().findViewById(R.id.butnext);
		mTimer = (TimerCountdown) getView().findViewById(R.id.time);

		mButLast.setText(R.string.survey_prev);
		mButLast.setVisibility(View.VISIBLE);
		mButNext.setVisibility(View.VISIBLE);
		mButNext.setText(R.string.survey_next);

		// mButDo's action depends on the mode and on its tag. In mode 1 it reveals the answer
		// once. In mode 2 the first press reveals and the next ones toggle the wrong flag. In mode
		// 3 every press toggles the wrong flag.
		mButDo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CMEaxmExerciseInnerFragment fg = (CMEaxmExerciseInnerFragment) mAdapter
						.getItem(mCurCheckPosition);
				// Item type 4 is answered in the text field, so the soft keyboard is closed before
				// the answer is saved.
				if (fg.mItem != null && fg.mItem.GetType() == 4) {
					if (fg.mEdtAnswer != null)
						CMGlobal.HideIME(getActivity(), fg.mEdtAnswer);
				}

				// The tag must be 3 before fg.Save runs, because Save marks a mode-1 fill-in
				// answer that does not match as wrong only when the tag is 3.
				if (m_nType == 1) {
					v.setTag(3);
					mButDo.setVisibility(View.INVISIBLE);
				}
				fg.Save();
				if (m_nType == 1) {
					// In exercise mode the answer is final once revealed, so both inputs are
					// locked.
					fg.mLstAnswer.setEnabled(false);
					fg.mEdtAnswer.setEnabled(false);

					if (!m_pExamExercise.isOptionAnswerRight()) {
						m_pExamExercise.SetWrong(true);
					}
				} else if ((m_nType == 2 && (Integer) mButDo.getTag() == 4)
						|| m_nType == 3) {
					// toggle the question in the wrong-question list
					fg.mLstAnswer.setEnabled(false);
					fg.mEdtAnswer.setEnabled(false);

					// Toggles the flag and shows the action the next press will take: delwrong
					// while flagged, addwrong while not.
					if (m_pExamExercise.isWrong()) {
						mButDo.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.bot_button_addwrong, 0, 0);
						mButDo.setText(R.string.addwrong);
						m_pExamExercise.SetWrong(false);
					} else {
						mButDo.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.bot_button_delwrong, 0, 0);
						mButDo.setText(R.string.delwrong);
						m_pExamExercise.SetWrong(true);
					}
				} else if (m_nType == 2) {
					// first press: show the right answer
					fg.mChecked = false;
					fg.mLstAnswer.setEnabled(false);
					fg.mEdtAnswer.setEnabled(false);
					// From now on presses take the toggle branch above.
					v.setTag(4);

					// On a first check of a choice item the flag follows the saved options. A
					// fill-in item keeps the flag that Save has just set.
					if (!fg.mItem.GetsChecked()) {
						if (!(fg.mItem.GetType() == 4)) {
							if (!m_pExamExercise.isOptionAnswerRight()) {
								m_pExamExercise.SetWrong(true);
							} else {
								m_pExamExercise.SetWrong(false);
							}
						}

						// The right answer is not shown yet, so the label only reports the new
						// flag.
						if (m_pExamExercise.isWrong() && !fg.mTxtRightanswer.isShown()) {
							mButDo.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.bot_button_delwrong, 0, 0);
							mButDo.setText(R.string.delwrong);
							m_pExamExercise.SetWrong(true);
						} else if ((!m_pExamExercise.isWrong() && !fg.mTxtRightanswer
								.isShown())) {
							mButDo.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.bot_button_addwrong, 0, 0);
							mButDo.setText(R.string.addwrong);
							m_pExamExercise.SetWrong(false);
						}

					} else if (!m_pExamExercise.isWrong()
							&& fg.mTxtRightanswer.isShown()) {
						mButDo.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.bot_button_delwrong, 0, 0);
						mButDo.setText(R.string.delwrong);
						m_pExamExercise.SetWrong(true);

					} else if (m_pExamExercise.isWrong()
							&& fg.mTxtRightanswer.isShown()) {
						mButDo.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.bot_button_addwrong, 0, 0);
						mButDo.setText(R.string.addwrong);
						m_pExamExercise.SetWrong(false);
					}
				}
				// Every branch ends with the question marked as checked and its answer shown.
				m_pExamExercise.SetIsChecked(true);
				fg.ShowRightAnswer();
			}
		});

		mButLast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves nothing before moving. onPageSelected saves the page being left once the
				// pager changes.
				CMEaxmExerciseInnerFragment fg = (CMEaxmExerciseInnerFragment) mAdapter
						.getItem(mCurCheckPosition);
				if (fg.mItem != null && fg.mItem.GetType() == 4) {
					if (fg.mEdtAnswer != null)
						CMGlobal.HideIME(getActivity(), fg.mEdtAnswer);
				}

				// On the first question only a toast is shown.
				if (m_pExamExercise.isFirst()) {
					Toast.makeText(getActivity(),
							R.string.survey_begin, Toast.LENGTH_SHORT).show();
				} else {
					mViewPager.setCurrentItem(mCurCheckPosition - 1);
				}
			}
		});

		// Registered early because SetData in mode 2 or 3 can set up pages straight away.
		setNextButtonListener();

		mViewPager = (ViewPagerCustom) getView().findViewById(
				R.id.contentViewPagerExercise);
		// onPageSelected drives saving and showing of pages, so the listener must be in place
		// before any adapter is set.
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(mCurCheckPosition);

		Bundle extras = getArguments();
		if (extras != null) {
			String sID = extras.getString("sID");
			String sTitle = extras.getString("sTitle");
			int nType = extras.getInt("nType", -1);
			mIndexCurent = extras.getInt("index");
			// Only the timed exam mode reads a time.
			if (nType == 4) {
				mTime = extras.getInt("time");
			}
			// Sets the mode and starts loading. The buttons stay disabled until the data arrives.
			SetData(nType, sID);
			setTitle(sTitle);
			setLeftBack();
		}
		setLeftBack();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mViewPager != null) {
			// Detaching the adapter lets the pager drop its pages before the references are
			// cleared.
			mViewPager.setAdapter(null);
			mViewPager = null;
		}
		mAdapter = null;
		// A request still running is cancelled, so its callback is not delivered to a fragment
		// whose view is gone.
		if (m_pExamExercise.IsRunning()) {
			m_pExamExercise.Cancel();
		}
		// Show checks mButDo for null, which is what it sees after this point.
		mButLast = null;
		mButDo = null;
		mButNext = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// After the answer sheet the fragment registers itself again as the listener and moves the
		// pager to the index the shared object now holds.
		if ((m_pExamExercise != null) && mExeciseBack) {
			m_pExamExercise.SetListener(this, this);
			int index = m_pExamExercise.GetCurIndex();
			if (mViewPager != null) {
				mViewPager.setCurrentItem(index);
			}
		}
		if (mCommit) {
			mCommit = false;
			// Resumes only in exam mode, only when the timer has a base other than -1 and only
			// when time remains.
			if (m_nType == 4 && mTimer.getBase() != -1
					&& mTimer.getCurrent() > 0) {
				mTimer.resume();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (!isSuccess) { // loading the questions failed
			// The load failed, so only the exam duration is kept. A timer base of zero falls back
			// to mTime. Otherwise the remaining milliseconds become seconds, so 90500 gives 90.
			if (m_nType == 4) {
				if (mTimer.getBase() != 00) {
					CMGlobal.getInstance().mExamExeciseUIData.examduration = (int) (mTimer
							.getCurrent() / 1000);
				} else {
					CMGlobal.getInstance().mExamExeciseUIData.examduration = mTime;
				}
			}
		} else {
			// Saves the answer on the visible page before the status is written.
			CMEaxmExerciseInnerFragment fg = (CMEaxmExerciseInnerFragment) mAdapter
					.getItem(mCurCheckPosition);
			fg.Save();
			if (m_nType == 4 || m_nType == 5) {
				// For exam modes the position is kept in the shared UI data. Mode 4 also copies
				// position and remaining seconds into the exam item and updates the exam list with
				// it.
				CMGlobal.getInstance().mExamExeciseUIData.examcount = mCurCheckPosition;

				if (m_nType == 4) {

					if (mTimer.getBase() != 00) {
						CMGlobal.getInstance().mExamExeciseUIData.examduration = (int) (mTimer
								.getCurrent() / 1000);
					} else {
						CMGlobal.getInstance().mExamExeciseUIData.examduration = mTime;
					}

					if (CMGlobal.getInstance().mExamExeciseUIData.examitem != null) {

						CMGlobal.getInstance().mExamExeciseUIData.examitem
								.SetCurrIndex(CMGlobal.getInstance().mExamExeciseUIData.examcount);
						CMGlobal.getInstance().mExamExeciseUIData.examitem
								.SetRemainTime(CMGlobal.getInstance().mExamExeciseUIData.examduration);
					}

					if (CMGlobal.getInstance().mExamExeciseUIData.examelist != null) {

						CMGlobal.getInstance().mExamExeciseUIData.examelist
								.Update(CMGlobal.getInstance().mExamExeciseUIData.examitem);
					}

				}
			}
			// Runs once per pause cycle. Stopping the timer sets mCommit, and onResume clears it
			// and resumes the countdown.
			if (!mCommit) {
				if (m_nType == 4 && mTimer.getBase() != -1) {
					mTimer.stop();
					mCommit = true;
				}
				
				// In exercise mode the flag only changes when an option is checked, so an
				// unanswered question keeps its state.
				if (m_nType == 1) {
					if (!m_pExamExercise.isOptionAnswerRight() && IsChecked()) {
						m_pExamExercise.SetWrong(true);
					}
					if (m_pExamExercise.isOptionAnswerRight() && IsChecked()) {
						m_pExamExercise.setRight();
					}
					m_pExamExercise.SaveExerciseStatus();
				} else if (m_nType == 2 || m_nType == 3) {
					m_pExamExercise.SaveWrongStatus();
				} else {
					m_pExamExercise.SaveStatus();
				}
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Called by the pager, and directly by SetData and OnUpdateDataFinish for page 0. It saves the
	 * page being left, moves the shared index and then shows the new page.
	 */
	public void onPageSelected(int index) {
		// After a redo, the pages entered are cleared of their shown answer and opened for input
		// again. Only pages with an index below 3 have their views reset here.
		if (m_nType == 1 && mRedoExecise) {
			CMEaxmExerciseInnerFragment fg = (CMEaxmExerciseInnerFragment) mAdapter
					.getItem(index);
			fg.bool = false;
			if (index < 3) {
				fg.mAnswerjudge.setVisibility(View.GONE);
				fg.mTxtRightanswer.setVisibility(View.GONE);
				fg.mTxtDetail.setVisibility(View.GONE);
				fg.mLstAnswer.setEnabled(true);
			}
		}
		// After an answer-sheet jump, the page at mCurCheckPosition is not saved if it is no
		// longer the object's current index. The flag is cleared so the next change saves
		// normally.
		if (mExeciseBack && m_pExamExercise.GetCurIndex() != mCurCheckPosition) {
			mExeciseBack = false;
		} else {
			// mCurCheckPosition still points at the old page, and SetCurIndex has not run yet, so
			// the flags set here apply to the question being left.
			CMEaxmExerciseInnerFragment fg = (CMEaxmExerciseInnerFragment) mAdapter
					.getItem(mCurCheckPosition);
			fg.Save();
			if (fg.mItem != null && (m_nType == 2 || m_nType == 1)) {
				if (m_nType == 2) {
					if (!m_pExamExercise.isWrong()) {
						m_pExamExercise.SetWrong(false);
					}
				} else {
					if (!m_pExamExercise.isOptionAnswerRight() && IsChecked()) {
						m_pExamExercise.SetWrong(true);
					}
					if (m_pExamExercise.isOptionAnswerRight() && IsChecked()) {
						m_pExamExercise.setRight();
					}
				}
			}
		}

		// The object's index and the position are updated before onSelected, so Show and its
		// index-free option calls work on the new question.
		m_pExamExercise.SetCurIndex(index);
		mCurCheckPosition = index;

		if (m_nType == 2) {
			// in seconds, so the time fits an int
			m_pExamExercise.UpdateWrongTime((int) (System.currentTimeMillis() / 1000));
		}

		// The new page's views may not exist yet, in which case onSelected skips Show.
		CMEaxmExerciseInnerFragment fgh = (CMEaxmExerciseInnerFragment) mAdapter
				.getItem(mCurCheckPosition);
		fgh.onSelected();
	}

	/**
	 * The Next button either reveals a pending multi-choice answer, moves one page on, or on the
	 * last question opens the answer sheet.
	 */
	void setNextButtonListener() {
		mButNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_pExamExercise.isLast()) {
					// Modes 2 and 3 have no answer sheet, so the end of the list only gives a
					// toast. Mode 5 only relabels the button.
					if (m_nType != 1 && m_nType != 4 && m_nType != 5) {
						Toast.makeText(getActivity(),
								R.string.survey_end, Toast.LENGTH_SHORT)
								.show();
					} else {
						mButNext.setText(R.string.succefulldelete);
						if (m_nType == 1) {
							mExeciseBack = true;
							String strId = getArguments().getString("sID");
							// Mode 1 opens the answer sheet with kind 1 and no time. The result
							// comes back in onFragmentResult.
							CMAnswerSheetFragment fragment = new CMAnswerSheetFragment(
									m_pExamExercise, 1, strId, 0);
							((BaseActivity) getActivity())
									.startDialogFragmentForResult(fragment, 1,
											CMExamExerciseFragment.this);
						} else if (m_nType == 4) {
							mExeciseBack = true;
							CMEaxmExerciseInnerFragment fg = (CMEaxmExerciseInnerFragment) mAdapter
									.getItem(mCurCheckPosition);
							fg.Save();
							mTimer.stop();
							TExamListItem examitem = new TExamListItem();
							examitem = CMGlobal.getInstance().mExamExeciseUIData.examitem;
							// Used time is the exam duration in minutes times 60, minus the
							// remaining seconds. A 30-minute exam with 600 seconds left gives 1800
							// - 600 = 1200.
							int total_time = (CMGlobal.getInstance().mExamExeciseUIData.examitem
									.GetDuration()) * 60;
							int remain_time = (int) (mTimer.getCurrent() / 1000);
							int used_time = total_time - remain_time;
							String strId = getArguments().getString("sID");
							CMAnswerSheetFragment fragment = new CMAnswerSheetFragment(
									m_pExamExercise, 2, strId, used_time);
							((BaseActivity) getActivity())
									.startDialogFragmentForResult(fragment, 2,
											CMExamExerciseFragment.this);
						}
					}
				} else {
					mButNext.setText(R.string.survey_next);
					CMEaxmExerciseInnerFragment fg = (CMEaxmExerciseInnerFragment) mAdapter
							.getItem(mCurCheckPosition);
					if (fg.mItem != null && fg.mItem.GetType() == 4) {
						if (fg.mEdtAnswer != null)
							CMGlobal.HideIME(getActivity(), fg.mEdtAnswer);
					}
					// mChecked is only set by a click on a multi-choice option. The first Next
					// reveals the answer and stays on the page, and since the flag is cleared, the
					// next Next moves on.
					if (fg.mChecked) {
						if (m_nType == 1) {
							fg.Save();
							fg.ShowRightAnswer();
							fg.mChecked = false;
							fg.mLstAnswer.setEnabled(false);
							fg.mEdtAnswer.setEnabled(false);
							mButDo.setVisibility(View.INVISIBLE);

							if (!m_pExamExercise.isOptionAnswerRight()) {
								m_pExamExercise.SetWrong(true);
							}

						} else if (m_nType == 2) {
							fg.Save();
							m_pExamExercise.SetIsChecked(true);
							fg.ShowRightAnswer();
							fg.mChecked = false;
							fg.mLstAnswer.setEnabled(false);
							fg.mEdtAnswer.setEnabled(false);
							// In wrong-question mode mButDo stays visible, and its label is set
							// from the new flag so that later presses toggle it.
							mButDo.setVisibility(View.VISIBLE);

							if (!m_pExamExercise.isOptionAnswerRight()) {
								m_pExamExercise.SetWrong(true);
							} else
								m_pExamExercise.SetWrong(false);

							if (m_pExamExercise.isWrong()) {
								mButDo.setCompoundDrawablesWithIntrinsicBounds(
										0, R.drawable.bot_button_delwrong, 0, 0);
								mButDo.setText(R.string.delwrong);
							} else {
								mButDo.setCompoundDrawablesWithIntrinsicBounds(
										0, R.drawable.bot_button_addwrong, 0, 0);
								mButDo.setText(R.string.addwrong);
							}
						}
					} else {
						if (!m_pExamExercise.isLast()) {
							mViewPager
									.setCurrentItem(mCurCheckPosition + 1);
						}
					}
				}
			}
		});

	}

	/**
	 * Types outside 1 to 5 are ignored, which leaves m_nType, the buttons and the pager as they
	 * were.
	 */
	void SetData(int nType, String sID) {
		if (nType < 1 || nType > 5) {
			return;
		}

		m_nType = nType;
		// All three buttons stay disabled until the questions are there. The load callback, or
		// case 2 and 3 below, enables them again.
		mButLast.setEnabled(false);
		mButDo.setEnabled(false);
		mButNext.setEnabled(false);

		switch (m_nType) {
		case 1: {
			startWait();
			setRightNaviNone();
			Button button = (Button) getView().findViewById(
					R.id.rightbuttonexecise);
			button.setVisibility(View.VISIBLE);
			// Exercise mode shows a separate button that opens the answer sheet at any time.
			CMExercise pExer = new CMExercise();
			pExer.SetListener(this, this);
			pExer.GetExerciseQuestion(sID);
			m_pExamExercise = pExer;

			mAdapter.notifyDataSetChanged();
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mExeciseBack = true;
					String strId = getArguments().getString("sID");
					CMAnswerSheetFragment fragment = new CMAnswerSheetFragment(
							m_pExamExercise, 1, strId, 0);
					((BaseActivity) getActivity()).startDialogFragmentForResult(
							fragment, 1, CMExamExerciseFragment.this);
				}
			});
		}
			break;
		case 2:
		case 3: {
			setRightNaviNone();
			// Wrong questions are loaded with the same exercise class, using GetWrongQuestion.
			CMExercise pWrong = new CMExercise();
			pWrong.SetListener(this, this);
			pWrong.GetWrongQuestion(sID);
			m_pExamExercise = pWrong;

			// This branch fills the pager right away without a wait indicator and places it at the
			// object's current index.
			mViewPager.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			mCurCheckPosition = m_pExamExercise.GetCurIndex();
			if (mViewPager != null) {
				mViewPager.setCurrentItem(mCurCheckPosition);
			}
			// Selecting page 0 while it is already current does not raise onPageSelected in
			// ViewPager, so it is called directly to show the first question.
			if (mCurCheckPosition == 0)
				onPageSelected(mCurCheckPosition);

			if (mButLast != null)
				mButLast.setEnabled(true);

			if (mButDo != null)
				mButDo.setEnabled(true);

			if (mButNext != null)
				mButNext.setEnabled(true);
		}
			break;
		case 4:
		case 5: {
			startWait();
			CMExam pExam = new CMExam();
			pExam.SetListener(this, this);

			// Mode 4 starts the exam and offers a commit action. Mode 5 only views the questions.
			if (m_nType == 4) {
				setRightNaviTxt(getString(R.string.commitexam));
				pExam.StartExam(sID);
			} else {
				setRightNaviNone();
				pExam.ViewExamQuestion(sID);
			}

			m_pExamExercise = pExam;
			mAdapter.notifyDataSetChanged();

			// The commit action saves the current page, stops the timer and opens the answer sheet
			// with kind 2 and the used time, computed as in the Next button.
			setRightOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mExeciseBack = true;

					CMEaxmExerciseInnerFragment fg = (CMEaxmExerciseInnerFragment) mAdapter
							.getItem(mCurCheckPosition);
					fg.Save();
					mTimer.stop();

					TExamListItem examitem = new TExamListItem();
					examitem = CMGlobal.getInstance().mExamExeciseUIData.examitem;
					int total_time = (CMGlobal.getInstance().mExamExeciseUIData.examitem
							.GetDuration()) * 60;
					int remain_time = (int) (mTimer.getCurrent() / 1000);
					int used_time = total_time - remain_time;

					String strId = getArguments().getString("sID");
					CMAnswerSheetFragment fragment = new CMAnswerSheetFragment(
							m_pExamExercise, 2, strId, used_time);
					((BaseActivity) getActivity()).startDialogFragmentForResult(
							fragment, 2, CMExamExerciseFragment.this);

				}
			});
		}
		}
	}

	/**
	 * Result 0 means the data is there, 4 means there are no questions, and any other value is a
	 * failure. Nothing happens if the view is already gone.
	 */
	@Override
	public void OnUpdateDataFinish(int Result) {
		cancelWait();
		if (getView() != null) {
			if (Result == 0) {
				mAdapter.notifyDataSetChanged();
				// The adapter is set only now, so getCount returns the loaded size from the start.
				mViewPager.setAdapter(mAdapter);

				Log.e("mIndexCurent", mIndexCurent + "");
				mCurCheckPosition = mIndexCurent;

				Log.e("m_nType", m_nType + "");
				if (m_nType == 2 || m_nType == 3) {
					mCurCheckPosition = 0;
				}

				if (mViewPager != null) {
					mViewPager.setCurrentItem(mCurCheckPosition);
				}

				if (m_nType == 4) {
					// With less than one second the timer stays hidden and never starts.
					if (mTime < 1) {
						mTimer.setVisibility(View.GONE);
					} else {
						mTimer.setBase(mTime * 1000);
						mTimer.setVisibility(View.VISIBLE);
						// commit the exam automatically when the time runs out
						mTimer.setOnTickDownListener(new TimerCountdown.OnTickDownListener() {
							@Override
							public void onTickDown(TimerCountdown timer) {
								CMEaxmExerciseInnerFragment fg = (CMEaxmExerciseInnerFragment) mAdapter
										.getItem(mCurCheckPosition);
								// The visible page is saved first, so its answer is included when
								// time runs out.
								fg.Save();
								startWait();
								m_pExamExercise.Commit();
							}
						});

						mTimer.start();
					}
				}
				// Page 0 does not raise onPageSelected on its own, as in SetData.
				if (mCurCheckPosition == 0)
					onPageSelected(mCurCheckPosition);

				if (mButLast != null)
					mButLast.setEnabled(true);

				if (mButDo != null)
					mButDo.setEnabled(true);

				if (mButNext != null)
					mButNext.setEnabled(true);

			} else {
				if (Result == 4) {
					Toast.makeText(getActivity(),
							getString(R.string.no_question), Toast.LENGTH_SHORT)
							.show();
					finish();
				} else {
					// Marks the failure so that onPause does not read page state. The message
					// names the list type that failed to load.
					isSuccess = false;
					String sShow;
					if (m_nType == 4 || m_nType == 5)
						sShow = getString(R.string.getexamfailed,
								getString(R.string.examlist));
					else if (m_nType == 2 || m_nType == 3)
						sShow = getString(R.string.getexamfailed,
								getString(R.string.wrongquestions));
					else
						sShow = getString(R.string.getexamfailed,
								getString(R.string.exercisecategory));

					Toast.makeText(getActivity(), sShow, Toast.LENGTH_SHORT)
							.show();

					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
	}

	/**
	 * Completion of a commit request. On success the screen closes through a dialog that cannot be
	 * cancelled. On failure it stays open, and the result is 0 either way.
	 */
	@Override
	public void OnRequestFinish(int Result) {
		cancelWait();
		if (getView() != null) {
			mAdapter.notifyDataSetChanged();
			String sType;
			// Picks the noun for the toast. Mode 5 shares the label of the wrong-question modes.
			if (m_nType == 1)
				sType = getString(R.string.exercisecategory);
			else if (m_nType == 2 || m_nType == 3 || m_nType == 5)
				sType = getString(R.string.wrongques);
			else
				sType = getString(R.string.exam);

			if (Result == 0) {
				Toast.makeText(getActivity(),
						getString(R.string.commitsuccess, sType),
						Toast.LENGTH_SHORT).show();

				((BaseActivity) getActivity()).setFragmentResult(1);
				new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name)
						.setMessage(getText(R.string.overcommitexam)).setPositiveButton(getText(R.string.OK), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setCancelable(false).create().show();
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.commitfailed, sType),
						Toast.LENGTH_SHORT).show();
				((BaseActivity) getActivity()).setFragmentResult(0);
			}
			// The next onPause skips stopping the timer and saving status. onResume clears this
			// flag.
			mCommit = true;
		}
	}

	/**
	 * Asks before committing. Cancel resumes mTimer, which the answer-sheet paths above stop
	 * before they open.
	 */
	void Commit() {
		new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name)
				.setMessage(getText(R.string.comfirmcommitexam))
				.setPositiveButton(getText(R.string.OK), new DialogInterface
						.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startWait();
						m_pExamExercise.Commit();
					}
				}).setNegativeButton(getText(R.string.cancel), new DialogInterface
						.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mTimer.resume();
					}
				}).create().show();
	}

	/**
	 * True if any option of the current question is checked. Options that GetItemOption does not
	 * fill are skipped, and a question with no options gives false.
	 */
	boolean IsChecked() {
		boolean result = false;
		TOption item = new TOption();

		for (int i = 0; i < m_pExamExercise.GetItemOptionCount(); ++i) {
			if (!m_pExamExercise.GetItemOption(i, item)) {
				continue;
			}

			if (item.GetCheck()) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Keeps every page it creates, so getItem returns the same instance for a position. The outer
	 * fragment relies on this to reach the page's views through getItem(mCurCheckPosition).
	 */
	private class MyAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		private Fragment newItem(int position) {
			Fragment fg = CMEaxmExerciseInnerFragment.newInstance(
					CMExamExerciseFragment.this, position);
			return fg;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment f;
			// A cached page is returned as is. A null slot falls through and is filled.
			if (mFragments.size() > position) {
				f = mFragments.get(position);
				if (f != null) {
					return f;
				}
			}

			// Pads the list with nulls up to the position. With 2 entries and position 4 it grows
			// to 5, and slot 4 gets the new page.
			while (mFragments.size() <= position) {
				mFragments.add(null);
			}
			f = newItem(position);
			mFragments.set(position, f);
			return f;

		}

		@Override
		public int getCount() {
			// The pager shows no pages until a question source has been assigned.
			if (m_pExamExercise == null)
				return 0;
			return m_pExamExercise.size();
		}

	}

	/**
	 * Result 3 restarts the exercise on page 0. Result 1 passes success to the host activity and
	 * closes the screen. requestCode is not used.
	 */
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 3) {
			mViewPager.destroyDrawingCache();
			CMGlobal gl = CMGlobal.getInstance();
			CMExerciseList mExecise = new CMExerciseList();
			// Refreshes the shared exercise list with the shared item from CMGlobal.
			mExecise = gl.mExamExeciseUIData.exexiselist;
			TExerciseListItem mExeciseitem = new TExerciseListItem();
			mExeciseitem = gl.mExamExeciseUIData.exciseitem;
			mExecise.Refresh(mExeciseitem);
			mRedoExecise = true;

			CMEaxmExerciseInnerFragment fg = (CMEaxmExerciseInnerFragment) mAdapter
					.getItem(0);
			// Clearing bool removes the right-answer colouring once the list redraws.
			fg.bool = false;
			mButDo.setVisibility(View.VISIBLE);

			// Page 0's views may not exist yet, so each reset checks for null first.
			if (fg.mAnswerjudge != null && fg.mTxtRightanswer != null
					&& fg.mTxtDetail != null) {
				fg.mAnswerjudge.setVisibility(View.GONE);
				fg.mTxtRightanswer.setVisibility(View.GONE);
				fg.mTxtDetail.setVisibility(View.GONE);
			}

			if (fg.mLstAnswer != null) {
				fg.mLstAnswer.clearChoices();
				fg.mLstAnswer.setEnabled(true);
				fg.mLstAdapter.notifyDataSetChanged();

				// A tap on an option records it and reveals the answer through mButDo's click
				// handler.
				fg.mLstAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						m_pExamExercise.SetExerciseAnswer(true);
						mButDo.performClick();
					}

				});
			}
		}

		if (resultCode == 1) {
			((BaseActivity) getActivity()).setFragmentResult(1);
			finish();
		}
	}

	/**
	 * Static page class for one question. It reads the outer static fields instead of holding the
	 * parent's state.
	 */
	public static class CMEaxmExerciseInnerFragment extends PageFragment {

		/**
		 * The platform needs a public no-argument constructor to recreate fragments.
		 */
		public CMEaxmExerciseInnerFragment() {
		};

		public CMEaxmExerciseInnerFragment(BaseFragment parent) {
			super(parent);
		}

		private MyListAdapter mLstAdapter;
		private ListView mLstAnswer; // options of choice questions
		private TextView mTxtQuestion;
		private TextView mAnswerjudge;
		private boolean bool = false; // true once the right answer is shown
		private EditText mEdtAnswer = null;
		private TextView mTxtRightanswer;
		private TextView mTxtDetail;
		private TQuestionItem mItem = null;
		/**
		 * Question index from the "index" argument. Show uses it to fetch the question.
		 */
		private int mIndex = 0;
		/**
		 * Set by a click on a multi-choice option. The Next button uses it to reveal first instead
		 * of moving on.
		 */
		private boolean mChecked = false;
		private boolean mNeed = false;

		/**
		 * The parent is passed to PageFragment's constructor, and the index travels in the
		 * arguments so it survives recreation.
		 */
		public static CMEaxmExerciseInnerFragment newInstance(
				BaseFragment parent, int index) {
			CMEaxmExerciseInnerFragment f = new CMEaxmExerciseInnerFragment(
					parent);
			Bundle bd = new Bundle();
			bd.putInt("index", index);
			f.setArguments(bd);
			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle bd = getArguments();
			if (bd != null) {
				mIndex = bd.getInt("index");
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.survey, container, false);
			return v;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The list adapter is created here, so Show only runs once this method has completed.
			mLstAnswer = (ListView) getView().findViewById(R.id.list);
			mLstAdapter = new MyListAdapter(getActivity());
			mLstAnswer.setAdapter(mLstAdapter);

			mTxtQuestion = (TextView) getView().findViewById(R.id.txtquestion);
			mEdtAnswer = (EditText) getView().findViewById(R.id.edtanswer);
			mTxtRightanswer = (TextView) getView().findViewById(
					R.id.rightanswer);
			mAnswerjudge = (TextView) getView().findViewById(R.id.answerjudge);
			mTxtDetail = (TextView) getView().findViewById(R.id.txtdetail);
		}

		/**
		 * Called by onPageSelected. It shows the question only if the views are already built.
		 */
		@Override
		protected void onSelected() {
			mNeed = true;

			if (mLstAdapter != null) {
				Show();
			}
		}

		// shows whether the answer is right, the right answer and the description
		void ShowRightAnswer() {
			// Item type 4 is a fill-in, which gets no right or wrong verdict, so the judge line is
			// shown blank.
			if (mItem.GetType() != 4) {
				if (m_pExamExercise.isOptionAnswerRight()) {

					mAnswerjudge.setBackgroundColor(getResources().getColor(
							R.color.exam_right));
					mAnswerjudge.setText(getResources().getString(
							R.string.exam_right));
					mAnswerjudge.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.exam_right, 0, 0, 0);

				} else {
					mAnswerjudge.setBackgroundColor(getResources().getColor(
							R.color.exam_wrong));
					mAnswerjudge.setText(getResources().getString(
							R.string.exam_wrong));
					mAnswerjudge.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.exam_wrong, 0, 0, 0);
				}
				mAnswerjudge.setVisibility(View.VISIBLE);
			} else {
				mAnswerjudge.setText("");
				mAnswerjudge.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				mAnswerjudge.setVisibility(View.VISIBLE);
			}

			// The colour span starts at offset 5 and covers exactly the answer text. An answer
			// "AC" colours offsets 5 to 7.
			SpannableStringBuilder style = new SpannableStringBuilder(
					getActivity().getString(R.string.rightanswer)
							+ m_pExamExercise.GetRightAnswer());
			style.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.text_right)),
					5,
					m_pExamExercise.GetRightAnswer().length()
							+ 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			mTxtRightanswer.setText(style);
			mTxtRightanswer.setVisibility(View.VISIBLE);

			String sDes = mItem.GetDescription();
			// An empty description is replaced by the justempty text.
			if (sDes.length() == 0) {
				sDes = getString(R.string.justempty);
				mTxtDetail.setText(getString(R.string.question_description)
						+ sDes);
			} else {
				mTxtDetail.setText(getString(R.string.question_description)
						+ mItem.GetDescription());
			}
			mTxtDetail.setVisibility(View.VISIBLE);

			// bool makes the list adapter colour the options that belong to the right answer on
			// the next redraw.
			bool = true;
			mLstAdapter.notifyDataSetChanged();
		}

		void Show() {
			// A new item is filled on each call, so stale data from an earlier showing is not
			// kept.
			mItem = new TQuestionItem();

			m_pExamExercise.GetQuestionItem(mIndex, mItem);

			// Exam modes hide mButDo. Modes 1 and 2 set tag 1, the see-answer state. Mode 3 sets
			// tag 2 and shows add or remove according to the flag.
			if (m_nType == 4 || m_nType == 5) {
				if (mButDo != null) {
					mButDo.setVisibility(View.INVISIBLE);
				}
			} else {
				if (mButDo != null) {
					mButDo.setVisibility(View.VISIBLE);
					if (m_nType == 1 || m_nType == 2) { // seeanswer
						mButDo.setTag(1);
						mButDo.setCompoundDrawablesWithIntrinsicBounds(0,
								R.drawable.bot_button_seeanswer, 0, 0);
						if (m_nType == 1)
							mButDo.setText(R.string.seeanswer);
					} else { // add, del
						mButDo.setTag(2);
						if (m_pExamExercise.isWrong()) {
							mButDo.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.bot_button_delwrong, 0, 0);
							mButDo.setText(R.string.delwrong);
						} else {
							mButDo.setCompoundDrawablesWithIntrinsicBounds(0,
									R.drawable.bot_button_addwrong, 0, 0);
							mButDo.setText(R.string.addwrong);
						}
					}
				}
			}
			// Types 1 to 3 get a prefix naming the question type. Fill-in questions have none.
			String mQuestionType = new String();
			if (mItem.GetType() == 1) {
				mQuestionType = getString(R.string.singlequestion) + " ";
			} else if (mItem.GetType() == 2) {
				mQuestionType = getString(R.string.multiplequestion) + " ";
			} else if (mItem.GetType() == 3) {
				mQuestionType = getString(R.string.judgequestion) + " ";
			}

			mTxtQuestion.setText(mQuestionType
					+ mItem.GetQuestion());

			// A fill-in question hides the list and shows the text field with the saved text. In
			// modes 1 and 2, a non-empty saved answer or a checked item reveals the answer and
			// locks the field.
			if (mItem.GetType() == 4) {
				mLstAdapter.clear();
				mLstAnswer.clearChoices();
				mLstAnswer.setVisibility(View.GONE);
				mEdtAnswer.setVisibility(View.VISIBLE);
				if (m_nType == 3 || m_nType == 5) {
					mEdtAnswer.setText(mItem.GetMyAnswer());
				} else {
					if (m_nType == 4) {
						mEdtAnswer.setText(mItem.GetAnswer());
					} else {
						if (m_nType == 2) {
							mEdtAnswer.setText(mItem.GetAnswer());
							if (!(mItem.GetAnswer().equals(""))) {
								ShowRightAnswer();
								mEdtAnswer.setEnabled(false);
								mButDo.setVisibility(View.VISIBLE);
							}

							if (mItem.GetQuestionItemChecked()
									&& mItem.GetAnswer().equals("")) {
								ShowRightAnswer();
								mEdtAnswer.setEnabled(false);
								mButDo.setVisibility(View.VISIBLE);
							}
						}
						if (m_nType == 1) {
							mEdtAnswer.setText(mItem.GetAnswer());
							if (!(mItem.GetAnswer().equals(""))) {
								ShowRightAnswer();
								mEdtAnswer.setEnabled(false);
								mButDo.setVisibility(View.INVISIBLE);
							}

							if (mItem.GetQuestionItemChecked()
									&& mItem.GetAnswer().equals("")) {
								ShowRightAnswer();
								mEdtAnswer.setEnabled(false);
								mButDo.setVisibility(View.INVISIBLE);
							}
						}
					}
				}
			} else {

				// A choice question starts from an empty, enabled list. In modes 1 and 2, an
				// already checked question shows its answer and locks the rows.
				mLstAdapter.clear();
				mLstAdapter.setEnable(true);
				mLstAnswer.clearChoices();
				mEdtAnswer.setVisibility(View.GONE);
				mLstAnswer.setVisibility(View.VISIBLE);
				if ((m_nType == 1 || m_nType == 2)
						&& mItem.GetQuestionItemChecked()) { // already answered
					ShowRightAnswer();
					mLstAdapter.setEnable(false);

					if (m_nType == 1)
						mButDo.setVisibility(View.INVISIBLE);
				}

				if ((mItem.GetType() == 2))
					mLstAnswer.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				else
					mLstAnswer.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

				// Each option is added in order, so list position i matches option i. Modes 3 and
				// 5 tick the user's earlier answer and also write it back through SetAnswer. The
				// other modes tick from GetCheck.
				int nOptionCount = m_pExamExercise.GetItemOptionCount();
				for (int i = 0; i < nOptionCount; ++i) {
					TOption option = new TOption();
					m_pExamExercise.GetItemOption(i, option);

					mLstAdapter.add(option.GetText());

					if (m_nType == 3 || m_nType == 5) {
						if (option.GetMyAnswer()) {
							mLstAnswer.setItemChecked(i, true);
							m_pExamExercise.SetAnswer(i, true);

						}
					} else if (m_nType == 4) {
						if (option.GetCheck()) {
							mLstAnswer.setItemChecked(i, true);
						}
					} else {
						if (option.GetCheck()) {
							mLstAnswer.setItemChecked(i, true);
						}
					}

				}
			}

			// Modes 3 and 5 are read-only and always show the answer.
			if ((m_nType == 3 || m_nType == 5)) {
				mLstAdapter.setEnable(false);
				mEdtAnswer.setEnabled(false);
				mEdtAnswer.setFocusable(false);
				ShowRightAnswer();
			} else if (m_nType == 1 || m_nType == 2) {
				// In modes 1 and 2 a single or judge option reveals the answer at once, but only
				// while mButDo still has tag 1. A multi-choice click only sets mChecked for the
				// Next button.
				if (mItem.GetType() == 1 || mItem.GetType() == 3) {
					mLstAnswer.setItemsCanFocus(false);
					// single choice: picking an option shows the answer at once
					mLstAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							if ((Integer) mButDo.getTag() == 1) {
								m_pExamExercise.SetExerciseAnswer(true);
								mButDo.performClick();
								mLstAnswer.setEnabled(false);
							}
						}
					});
				} else if (mItem.GetType() == 2) {
					mLstAnswer.setItemsCanFocus(true);
					mLstAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							mChecked = true;
						}

					});
				} else {
					mLstAnswer.setOnItemClickListener(null);
				}
			} else if (m_nType == 4) {
				// In the exam, each tap is saved straight away and no right answer is coloured.
				mLstAnswer.setItemsCanFocus(false);
				mLstAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Save();
						bool = false;
					}

				});
			} else {
				mLstAnswer.setOnItemClickListener(null);
			}

			if (m_nType == 2) {
				mButDo.setVisibility(View.VISIBLE);

				// isShown is false until the right-answer text has been made visible, so the label
				// stays on see-answer until then.
				if (m_nType == 2 && !mTxtRightanswer.isShown()) {
					mButDo.setText(R.string.seeanswer);
				} else if (m_nType == 2 && m_pExamExercise.isWrong()) {
					mButDo.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.bot_button_delwrong, 0, 0);
					mButDo.setText(R.string.delwrong);
				} else if (m_nType == 2 && !m_pExamExercise.isWrong()) {
					mButDo.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.bot_button_addwrong, 0, 0);
					mButDo.setText(R.string.addwrong);
					m_pExamExercise.SetWrong(false);

				}
			}

			mLstAdapter.notifyDataSetChanged();

			// On the last question of modes 1, 4 and 5 the Next button gets the succefulldelete
			// label, which is the label its handler sets before opening the answer sheet.
			if (m_pExamExercise.isLast()
					&& (m_nType == 1 || m_nType == 4 || m_nType == 5)) {
				mButNext.setText(R.string.succefulldelete);
			} else {
				mButNext.setText(R.string.survey_next);
			}
		}

		/**
		 * Writes the widget state of this page into the question source for the object's current
		 * question. Nothing is saved before Show has loaded mItem.
		 */
		void Save() {
			if (mItem != null) {
				switch (mItem.GetType()) {
				case 1:
				case 3:
					// getCheckedItemPosition returns -1 when nothing is chosen, and then nothing
					// is stored.
					int pos = mLstAnswer.getCheckedItemPosition();
					if (pos >= 0) {
						m_pExamExercise.SetAnswer(pos, true);
					}
					break;
				case 2:
					// In mode 2 a multi-choice answer is only recorded while the question is
					// flagged wrong. Otherwise it is marked right and not wrong.
					if (m_nType == 2) {
						if (m_pExamExercise.isWrong()) {
							SparseBooleanArray array = mLstAnswer
									.getCheckedItemPositions();
							int nCount = m_pExamExercise.GetItemOptionCount();
							for (int i = 0; i < nCount; ++i) {
								// Every option is written, so unticking one clears it. Any ticked
								// option also marks the question as checked.
								if (array.get(i)) {
									m_pExamExercise.SetAnswer(i, true);
									m_pExamExercise.SetIsChecked(true);
								} else {
									m_pExamExercise.SetAnswer(i, false);
								}
							}
						} else {
							m_pExamExercise.setRight();
							m_pExamExercise.SetWrong(false);
						}
					} else {
						SparseBooleanArray array = mLstAnswer
								.getCheckedItemPositions();
						int nCount = m_pExamExercise.GetItemOptionCount();
						for (int i = 0; i < nCount; ++i) {
							if (array.get(i)) {
								m_pExamExercise.SetAnswer(i, true);
								m_pExamExercise.SetIsChecked(true);
							} else {
								m_pExamExercise.SetAnswer(i, false);
							}
						}
					}
					break;
				case 4:
					// In mode 1 non-empty text is stored and compared as an exact string with the
					// right answer. A mismatch counts as wrong only when mButDo has tag 3, which
					// its click handler sets just before calling Save.
					if (m_nType == 1) {
						if (mEdtAnswer.getText().toString().length() > 0) {
							m_pExamExercise.SetAnswer(mEdtAnswer.getText()
									.toString());
						}
						if (m_pExamExercise.GetRightAnswer().equals(
								mEdtAnswer.getText().toString())) {
							m_pExamExercise.setRight();
						} else {
							if ((Integer) mButDo.getTag() == 3) {
								m_pExamExercise.SetWrong(true);
								m_pExamExercise.SetIsChecked(true);
							}
						}
					} else if (m_nType == 2) {
						// In mode 2 a fill-in answer is judged only while the question is flagged.
						// Otherwise the flag is cleared.
						if (m_pExamExercise.isWrong()) {
							if (mEdtAnswer.getText().toString().length() > 0) {
								m_pExamExercise.SetAnswer(mEdtAnswer.getText()
										.toString());
							}
							if (m_pExamExercise.GetRightAnswer().equals(
									mEdtAnswer.getText().toString())) {
								m_pExamExercise.setRight();
								m_pExamExercise.SetWrong(false);
							} else {
								m_pExamExercise.SetWrong(true);
							}
						} else {
							m_pExamExercise.SetWrong(false);
						}

					} else {
						// The other modes store the text as typed, even when it is empty.
						m_pExamExercise.SetAnswer(mEdtAnswer.getText()
								.toString());
					}
					break;
				default:
					break;
				}
			}
		}

		/**
		 * Supplies the option rows. mEnable is the flag isEnabled returns for every row.
		 */
		private class MyListAdapter extends BaseAdapter {
			private boolean mEnable = true;
			private ArrayList<String> mLstData;
			private LayoutInflater mInflater = null;
			public boolean mbLoading;

			public MyListAdapter(Context context) {
				mLstData = new ArrayList<String>();
				mInflater = LayoutInflater.from(context);
				mbLoading = false;
			}

			/**
			 * When this returns false every row stops taking clicks, which is how the list is
			 * locked once the answer is shown.
			 */
			@Override
			public boolean isEnabled(int position) {
				return mEnable;
			}

			public void setEnable(boolean value) {
				mEnable = value;
			}

			void clear() {
				mLstData.clear();
			}

			void add(String item) {
				mLstData.add(item);
			}

			@Override
			public int getCount() {
				// While mbLoading is set the list shows a single loading row instead of the
				// options.
				return mbLoading ? 1 : mLstData.size();
			}

			@Override
			public Object getItem(int position) {
				return mbLoading ? null : mLstData.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			/**
			 * The view tag's class name decides whether a recycled view is a loading row.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Object convertTag = null;
				if (convertView != null) {
					convertTag = convertView.getTag();
				}
				String tagName = new String();
				if (convertTag != null) {
					tagName = convertTag.getClass().getSimpleName();
				}

				View v;
				if (mbLoading) {
					if (convertView != null
							&& tagName.equalsIgnoreCase("ViewFirstLoading")) {
						v = convertView;
					} else {
						v = mInflater.inflate(R.layout.list_loading, null);
						CMExamCenterFragment.ViewFirstLoading viewLoad = new CMExamCenterFragment.ViewFirstLoading();
						viewLoad.pbar = (ProgressBar) v
								.findViewById(R.id.LoadProgress);
						viewLoad.txt = (TextView) v.findViewById(R.id.LoadText);
						v.setTag(viewLoad);
					}
				} else {

					CompoundButton rbt;
					// A recycled row is reused only if its id is the compound-button id of the
					// current kind, so switching between multi and single choice inflates a new
					// row.
					if (mItem.GetType() == 2) {
						if (convertView == null
								|| convertView.getId() != R.id.lstitem_multiple) {
							v = mInflater.inflate(
									R.layout.listitem_multiple_choice, null);
						} else {
							v = convertView;
						}
						rbt = (CompoundButton) v
								.findViewById(R.id.lstitem_multiple);
					} else {
						if (convertView == null
								|| convertView.getId() != R.id.lstitem_single) {
							v = mInflater.inflate(
									R.layout.listitem_single_choice, null);
						} else {
							v = convertView;
						}
						rbt = (CompoundButton) v
								.findViewById(R.id.lstitem_single);
					}

					// After the answer is shown, an option is coloured when its first character
					// appears in the trimmed right answer. With the answer "AC", an option
					// starting with "C" is coloured. An empty option text is excluded before
					// substring runs.
					String item = (String) getItem(position);
					rbt.setText(item);

					// highlight options that belong to the right answer
					if (!item.equals("")
							&& bool
							&& m_pExamExercise.GetRightAnswer().trim()
									.contains(item.substring(0, 1))) {
						rbt.setTextColor(getResources().getColor(
								R.color.text_right));
					} else {
						rbt.setTextColor(getResources().getColor(
								R.color.radio_text_normal));
					}

				}
				return v;
			}
		}

	}

}
