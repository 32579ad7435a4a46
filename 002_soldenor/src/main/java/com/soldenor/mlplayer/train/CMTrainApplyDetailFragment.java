/*
 * Shows one training's details and, depending on the "flag" argument, lets the user sign up for
 * it, read past results, or open its evaluation survey. onCreate reads the arguments.
 * onActivityCreated sets up the title bar, asks tContent to fetch the training, and looks up the
 * views, keeping the scroll view hidden. OnUpdateDataFinish then fills the header lines through
 * setView and the schedule table through setArrangeTrain. Sign-up results come back to
 * OnRequestFinish and survey results to onFragmentResult. Both callbacks share item and the apply
 * view.
 */
package com.soldenor.mlplayer.train;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMCourseInfoFragment;
import com.soldenor.mlplayer.CMSurveyFragment;
import com.soldenor.mlplayer.business.CMTrainContenthandler;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TTrainArrangement;
import com.soldenor.mlplayer.business.TTrainContentItem;
import com.soldenor.mlplayer.hudong.CMChatFragment;
import com.soldenor.mlplayer.hudong.RoomInfoWrap;
import com.soldenor.zydx.R;

public class CMTrainApplyDetailFragment extends BaseFragment implements
		IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener,
		BaseActivity.OnFragmentResultListener {

	private TextView holder;
	private TextView trainadd;
	private TextView category;
	private TextView content;
	private TextView trainDate;
	private TextView applyDate;
	private TextView target;
	private TextView purpose;
	private TextView titleTime;
	private TextView titleCourse;
	private TextView titleLecture;
	private TextView courseArrange;
	private String trainId;
	/**
	 * Fetches the training and sends sign-up requests. getData registers this fragment as its
	 * listener, and onDestroyView cancels it.
	 */
	private CMTrainContenthandler tContent = new CMTrainContenthandler();
	private TableLayout tablelayout;
	private TextView apply;
	/**
	 * Holds one of TRAIN_APPLY, TRAIN_OVER or TRAIN_NOAPPLY. It chooses the column headings, the
	 * row contents and what the apply button does.
	 */
	private String flag;
	private int position;
	private LinearLayout ll_container;
	private TextView missexam;
	private TextView absence;
	private TextView remark;

	private String roomid;
	private String roomjid;
	private String roompwd;
	/**
	 * Stays null until OnUpdateDataFinish fills it, so the chat room button and the survey
	 * handlers depend on the data having arrived.
	 */
	private TTrainContentItem item;

	private ScrollView scrollView;

	private String title;
	public static final String TRAIN_APPLY = "train_apply";
	public static final String TRAIN_OVER = "train_over";
	public static final String TRAIN_NOAPPLY = "train_noapply";

	public static CMTrainApplyDetailFragment newInstance() {
		CMTrainApplyDetailFragment f = new CMTrainApplyDetailFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The room fields default to "" when their keys are missing, and position defaults to 0
		// through getInt.
		Bundle bd = getArguments();
		if (bd != null) {
			trainId = bd.getString("trainId");
			title = bd.getString("title");
			flag = bd.getString("flag");
			position = bd.getInt("position");
			roomid = bd.getString("roomid", "");
			roomjid = bd.getString("roomjid", "");
			roompwd = bd.getString("roompwd", "");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passes false so the inflated layout is not attached to the container, which the fragment
		// framework attaches itself.
		View v = inflater.inflate(R.layout.train_apply_detail, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLeftBack();
		setTitle(title);
		// The chat room button is shown only when roomid or roomjid is non-empty and the user has
		// applied. For example, roomid "" with roomjid "r1" and flag train_apply shows it, while
		// train_noapply always hides it.
		if ((roomid.length() == 0 && roomjid.length() == 0) || flag.equals(TRAIN_NOAPPLY)) {
			setRightNaviNone();
		} else {
			// a training with a chat room, applied for: the title bar's button enters the room
			setRightNaviImg(R.drawable.top_button_exchange);
			setRightOnClick(mIntoExchange);
		}
		getData();
		initView();
		// Stays hidden until OnUpdateDataFinish makes it visible, so the empty template is never
		// shown.
		scrollView.setVisibility(View.INVISIBLE);
	}

	private void getData() {
		tContent.SetListener(this, this);
		tContent.GetTrainContent(trainId);
		// Shows a wait indicator, which OnUpdateDataFinish removes through cancelWait.
		startWait();
	}

	private void initView() {
		holder = (TextView) getView().findViewById(R.id.holder);
		trainadd = (TextView) getView().findViewById(R.id.trainadd);
		category = (TextView) getView().findViewById(R.id.category);
		content = (TextView) getView().findViewById(R.id.content);
		trainDate = (TextView) getView().findViewById(R.id.traindate);
		applyDate = (TextView) getView().findViewById(R.id.singdate);
		target = (TextView) getView().findViewById(R.id.target);
		purpose = (TextView) getView().findViewById(R.id.purpose);
		titleTime = (TextView) getView().findViewById(R.id.title_time);
		titleCourse = (TextView) getView().findViewById(R.id.title_course);
		titleLecture = (TextView) getView().findViewById(R.id.title_lecture);
		apply = (TextView) getView().findViewById(R.id.apply);
		tablelayout = (TableLayout) getView().findViewById(R.id.tablelayout);
		ll_container = (LinearLayout) getView()
				.findViewById(R.id.ll_trainover);
		missexam = (TextView) getView().findViewById(R.id.missexam);
		absence = (TextView) getView().findViewById(R.id.absence);
		remark = (TextView) getView().findViewById(R.id.remark);
		courseArrange = (TextView) getView().findViewById(R.id.coursearrange);
		scrollView = (ScrollView) getView().findViewById(R.id.scrollView);

	}

	private void initdata() {
		if (item == null) {
		}
	}

	@Override
	public void OnRequestFinish(int Result) {
		// Both 0 (signed up) and -43 (class full) show their own toast, then close the page with
		// RESULT_OK.
		if (Result == 0 || Result == -43) {
			if (Result == 0) {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.msingupsuccess),
						Toast.LENGTH_SHORT).show();
			} else if (Result == -43) {
				Toast.makeText(getActivity(),
						getString(R.string.mnumberofpersonsfill),
						Toast.LENGTH_SHORT).show();
			}

			// Position -1 means the caller gave no list row, so no intent is returned. Any other
			// value, including the default 0, is sent back as "index".
			if (this.position != -1) {
				Intent intent = new Intent();
				intent.putExtra("index", this.position);
				((BaseActivity) getActivity()).setFragmentResult(
						Activity.RESULT_OK, intent);
				finish();
			} else {
				((BaseActivity) getActivity()).setFragmentResult(
						Activity.RESULT_OK, null);
				finish();
			}
		} else {
			// Any other code keeps the page open. -19 means online sign-up is not allowed, and
			// every remaining code gets the generic failure toast.
			if (Result == -19) {
				Toast.makeText(getActivity(),
						getString(R.string.unallowedonlinesingup),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.applyfail),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {

	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		// Does nothing if the view is already gone, because every step below touches views.
		if (getView() != null) {
			cancelWait();

			if (tContent != null) {
				scrollView.setVisibility(View.VISIBLE);
				item = new TTrainContentItem();
				// The handler copies the fetched fields into the new item passed to it.
				tContent.GetTrainContentItem(item);
				if (item != null) {
					initdata();
					setView(item);
				}
				// The schedule table is built from the handler itself, separately from item.
				setArrangeTrain(tContent);
			}

			// The data is bound before the status is checked. 0 shows no toast, 4 reports an empty
			// category, and any other code reports a network error.
			if (Result != 0 && Result != 4) {
				Toast.makeText(getActivity(), getString(R.string.networkerr),
						Toast.LENGTH_SHORT).show();
			} else if (Result == 4) {
				Toast.makeText(getActivity(),
						getString(R.string.category_empty), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@SuppressLint("ResourceAsColor")
	private void setArrangeTrain(CMTrainContenthandler contentHandler) {
		if (contentHandler != null) {
			if (contentHandler.GetArrangementItemCount() > 0) {
				courseArrange
						.setText(getResources().getString(R.string.coursearrange));
				// The count is read again on each pass. Each item adds one row and one divider, so
				// 3 items add 6 children to tablelayout.
				for (int i = 0; i < contentHandler.GetArrangementItemCount(); i++) {
					// 循环获取训练安排列表填充到界面
					TTrainArrangement arrItem = new TTrainArrangement();
					contentHandler.GetArrangementItem(i, arrItem);
					View row = LayoutInflater.from(getActivity()).inflate(
							R.layout.tablerow, null);
					TextView contentTime = (TextView) row
							.findViewById(R.id.content_time);
					TextView contentCourse = (TextView) row
							.findViewById(R.id.content_course);
					TextView contentLecture = (TextView) row
							.findViewById(R.id.content_lecture);
					// Finished trainings reuse the three columns as course name, credit and score,
					// matching the headings setView sets for TRAIN_OVER.
					if (flag.equals(TRAIN_OVER)) {
						contentTime.setText(arrItem.GetCourse());
						contentLecture
								.setText(String.valueOf(arrItem.GetScore()));
						contentCourse.setText(String.valueOf(arrItem
								.GetCredit()));
					} else {
						// Course names become blue links only for applied trainings whose course
						// id is non-empty.
						if (arrItem.GetCourseID() != null
								&& !arrItem.GetCourseID().equals("")
								&& flag.equals(TRAIN_APPLY)) {
							// The tag carries this row's course id to the shared click handler, so
							// each row opens its own course.
							contentCourse.setTag(arrItem.GetCourseID());
							contentCourse.setTextColor(getResources().getColor(
									R.color.trainarr_blue));
							contentCourse
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											String courseId = (String) v
													.getTag();
											CMCourseInfoFragment coursefragment = CMCourseInfoFragment
													.newInstance(-1, courseId, 3);
											((BaseActivity) getActivity())
													.PushFragmentToDetails(coursefragment);
										}
									});
						}
						contentCourse.setText(arrItem.GetCourse());
						contentLecture.setText(arrItem.GetLecturer());
						contentTime.setText(arrItem.GetTime());
					}
					// A 1-pixel line in the horline colour goes under each row.
					View divider = new View(getActivity());
					divider.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 1));
					divider.setBackgroundColor(getResources().getColor(R.color.horline));
					tablelayout.addView(row);
					tablelayout.addView(divider);
				}
			} else {
				// With no schedule entries the table is hidden and the heading switches to the "no
				// course arrangement" text.
				tablelayout.setVisibility(View.GONE);
				courseArrange.setText(getResources().getString(
						R.string.nocoursearrange));
			}
		}
	}

	private void setView(final TTrainContentItem item) {
		// Each of the eight header lines is a resource format string filled with one field of
		// item.
		holder.setText(String.format(getResources()
				.getString(R.string.hold), item.GetOrganizer()));
		trainadd.setText(String.format(getResources().getString(
				R.string.trainAdd), item.GetAddress()));
		category.setText(String.format(getResources().getString(
				R.string.traincategory), item.GetBusiness()));
		content.setText(String.format(getResources().getString(
				R.string.traincontent), item.GetCategory()));
		trainDate.setText(String.format(getResources().getString(
				R.string.trianlastdate), item.GetTrainDate()));
		applyDate.setText(String.format(getResources().getString(
				R.string.applylastdetail), item.GetApplyDate()));
		target.setText(String.format(getResources().getString(
				R.string.traintarget), item.GetObject()));
		purpose.setText(String.format(getResources().getString(R.string.purpose),
				item.GetPurpose()));

		if (flag.equals(TRAIN_OVER)) {
			// Replaces the sign-up deadline text set above with the "training over" state.
			applyDate.setText(getString(R.string.trainstateover));
			titleTime.setText(getResources().getText(R.string.course_name));
			titleCourse.setText(getResources().getText(R.string.test_result));
			titleLecture.setText(getResources().getText(R.string.score));
			apply.setVisibility(View.GONE);
			ll_container.setVisibility(View.VISIBLE);
			// A null or empty record chooses the "no record" template. The same rule applies to
			// missed exams and remarks below.
			if (item.GetAbsenteeismRecord() != null
					&& !item.GetAbsenteeismRecord().equals("")) {
				absence.setText(String.format(getResources().getString(R.string.absencerecord),
						item.GetAbsenteeismRecord()));
			} else {
				absence.setText(String.format(getResources().getString(R.string.noabsencerecord),
						item.GetAbsenteeismRecord()));
			}
			if (item.GetMissExamRecord() != null
					&& !item.GetMissExamRecord().equals("")) {
				missexam.setText(String.format(getResources().getString(R.string.missexam), item
								.GetMissExamRecord()));
			} else {
				missexam.setText(String.format(getResources().getString(R.string.nomissexam), item
								.GetMissExamRecord()));
			}
			if (item.GetRemarks() != null
					&& !item.GetRemarks().equals("")) {
				remark.setText(String.format(
						getResources().getString(R.string.remark),
						item.GetRemarks()));
			} else {
				remark.setText(String.format(
						getResources().getString(R.string.noremark),
						item.GetRemarks()));
			}
		} else if (flag.equals(TRAIN_NOAPPLY)) {
			// Not applied yet: the button asks for confirmation before signing up.
			titleTime.setText(getResources().getText(R.string.time));
			titleCourse.setText(getResources().getText(R.string.course));
			titleLecture.setText(getResources().getText(R.string.lecture));
			ll_container.setVisibility(View.GONE);
			apply.setVisibility(View.VISIBLE);
			apply.setText(getResources().getText(R.string.apply));
			apply.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.app_name);
					builder.setMessage(R.string.suretoapply);
					builder.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.setPositiveButton(R.string.OK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Sends the sign-up with two empty strings. OnRequestFinish
									// handles the result codes that follow.
									tContent.SignUpTrain(item.GetID(), "", "");
								}
							});
					builder.show();
				}
			});
		} else {
			// Applied trainings show the survey button only while an evaluation id is set.
			titleTime.setText(getResources().getText(R.string.time));
			titleCourse.setText(getResources().getText(R.string.course));
			titleLecture.setText(getResources().getText(R.string.lecture));
			ll_container.setVisibility(View.GONE);
			if (item.GetEvaluateid() != null
					&& !item.GetEvaluateid().equals("")) {
				apply.setVisibility(View.VISIBLE);
				apply.setText(getResources()
						.getText(R.string.trainassess));
				apply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Request code 1, with this fragment as the listener, routes the survey's
						// outcome to onFragmentResult.
						CMSurveyFragment  fragment = CMSurveyFragment.newInstance(item.GetEvaluateid(), title);
						((BaseActivity) getActivity()).startDialogFragmentForResult(fragment, 1, CMTrainApplyDetailFragment.this);
					}
				});
			} else {
				// INVISIBLE, not GONE, so the button still takes up its space in the layout.
				apply.setVisibility(View.INVISIBLE);
			}
		}
	}

	//进入交流室页
	View.OnClickListener mIntoExchange = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Builds the room from the arguments and tags the chat with the training id taken from
			// the loaded item.
			RoomInfoWrap infoWrap = new RoomInfoWrap(roomid, roomjid, roompwd, title);
			BaseFragment fragment = CMChatFragment.newInstance(1, null, infoWrap, 1,
					item.GetID());
			((BaseActivity) getActivity()).PushFragmentToDetails(fragment);
		}
	};

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		// Result code 2 clears the evaluation id and hides the button, so the survey is not
		// offered again on this page.
		if (resultCode == 2) {
			item.SetEvaluateid("");
			apply.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// the sign-up still reaches the server; its answer no longer comes to a closed page
		tContent.Cancel();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
