/*
 * Shows a detail page for one item whose kind comes from the "type" argument: 1 opens a
 * CMSurveyFragment, and 2 and 3 open CMExamExerciseFragment in different modes. The page's fields
 * are filled either straight from the argument Bundle or, when "fromhtml" is set, from the first
 * element of a CMSurveyList, CMExerciseList or CMExamList fetched by id and delivered to
 * OnUpdateDataFinish. The main button and the right navigation item push or start follow-up
 * fragments. When those return, onResume and onFragmentResult re-read counts and positions from
 * CMGlobal's shared mExamExeciseUIData. For type 3 a background thread animates a RoundProgressBar
 * by posting angle and score triples to mHandler, which updates the views on the handler's thread.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
 * Acts as the result listener for the fragments it starts with startDialogFragmentForResult, and
 * as the update listener for the lists loaded on the fromhtml path.
 */
public class CMSurveyMedelFragment extends BaseFragment implements BaseActivity.OnFragmentResultListener,IMCommon.IMUpdateDataListener {
	/**
	 * Decides whether the type 3 button opens the finished exam (mode 5) or starts or continues it
	 * (mode 4); set to true once request 1 returns result 1.
	 */
	private boolean iScomplete;
	private TextView title = null;
	private TextView needText = null;
	private TextView categoryText = null;
	private TextView datetext = null;
	private TextView mWrongText=null;
	private TextView rigthText=null;
	private TextView coreText=null;
	private TextView totalScore=null;
	private Button button = null;
	private TextView titlenumText = null;
	private TextView timenumText = null;
	private TextView tatolnumText = null;
	private TextView passnumText = null;
	/**
	 * Set to a full 360 on creation; the score animation then moves its start angle and remaining
	 * progress one degree per message.
	 */
	private RoundProgressBar progressBar = null;
	private TextView  myScore= null;
	private TextView introText = null;
	/**
	 * Packs every value into the argument Bundle under the keys onActivityCreated reads back, so
	 * any renamed key must change in both places. "url" is read only when the ranking item is
	 * clicked.
	 */
	public static CMSurveyMedelFragment newInstance(int type,String id, String title,String desc,String date,String category,int vitecount,
			int completecount,int questioncount,int time,int fullmark,int passmark,boolean iscomplete,String url,int index,boolean fromhtml){
		CMSurveyMedelFragment f = new CMSurveyMedelFragment();
		Bundle b = new Bundle();
		b.putInt("type", type);
		b.putString("id", id);
		b.putString("title", title);
		b.putString("desc", desc);
		b.putString("date", date);
		b.putString("category", category);
		b.putInt("vitecount", vitecount);
		b.putInt("completecount", completecount);
		b.putInt("questioncount", questioncount);
		b.putInt("time", time);
		b.putInt("fullmark", fullmark);
		b.putInt("passmark", passmark);
		b.putBoolean("iscomplete", iscomplete);
		b.putString("url", url);
		b.putInt("index", index);
		b.putBoolean("fromhtml",fromhtml);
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
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.my_survey_page, container, false);
		return v;
	}
	/**
	 * 1, 2 or 3 selects the branch in every method; any other value fills nothing but the
	 * description text.
	 */
	private int nType = 0;
	/**
	 * Current question position passed to CMExamExerciseFragment; onResume refreshes it from the
	 * shared item so the next launch resumes where the user stopped.
	 */
	private int nIndex=0;
	/**
	 * Remaining time handed to the unfinished exam (mode 4); it is compared with strTime*60, so it
	 * counts in units sixty times finer than strTime.
	 */
	private int time = 0;
	private int nFullmark=0;
	private String strId ="";
	private String strTitle = "";
	String strDesc = "";
	String strDate = "";
	String strCategory = "";
	/**
	 * Despite the prefix this holds an int duration, multiplied by 60 before any comparison with
	 * remaining time.
	 */
	int strTime = 0;
	int nVcount = 0;
	int nCcount = 0;
	int nQuestioncount = 0;
	int nPassmark = 0;
	/**
	 * Set just before a child page is opened, so the next onResume reloads counts once and clears
	 * it; onFragmentResult clears it too.
	 */
	private boolean mback=false;
	/**
	 * When true, the Bundle supplies only type, id and index in practice, and every other field is
	 * replaced once the load finishes.
	 */
	private boolean isFromHtml=false;
	/**
	 * Each of these three lists is created only on the fromhtml path, for its type, and
	 * OnUpdateDataFinish reads element 0 of it.
	 */
	private CMSurveyList mSurveyList=null;
	private CMExamList mExamList=null;
	private CMExerciseList mExerciseList=null;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bd = getArguments();
		if(bd != null){
			nType = bd.getInt("type");
			strId = bd.getString("id");
			strTitle = bd.getString("title");
			strDesc = bd.getString("desc");
			strDate = bd.getString("date");
			strCategory = bd.getString("category");
			nVcount = bd.getInt("vitecount");
			nCcount = bd.getInt("completecount");
			nQuestioncount = bd.getInt("questioncount");
			strTime = bd.getInt("time");
			nFullmark=bd.getInt("fullmark");
			nPassmark = bd.getInt("passmark");
			iScomplete=bd.getBoolean("iscomplete");
			nIndex=bd.getInt("index");
			isFromHtml=bd.getBoolean("fromhtml");
		}
		// Views are looked up here rather than in onCreateView, so getView() is already non-null.
		setLeftBack();
		totalScore=(TextView) getView().findViewById(R.id.total_score);
		title = (TextView)getView().findViewById(R.id.title);
		needText = (TextView)getView().findViewById(R.id.need_text);
		categoryText = (TextView)getView().findViewById(R.id.category_text);
		datetext = (TextView)getView().findViewById(R.id.date_text);				
		progressBar = (RoundProgressBar) getView().findViewById(R.id.roundBar);
		// Starts as a full ring; the animation thread later redraws it from angle 0.
		progressBar.setProgress(360);
		myScore=(TextView) getView().findViewById(R.id.myscore);
		titlenumText = (TextView)getView().findViewById(R.id.title_num);
		timenumText = (TextView)getView().findViewById(R.id.time_num);
		tatolnumText = (TextView)getView().findViewById(R.id.tatol_num);
		passnumText = (TextView)getView().findViewById(R.id.pass_num);
		introText = (TextView)getView().findViewById(R.id.introduce_text);
		rigthText=(TextView) getView().findViewById(R.id.rigrht_text);
		coreText=(TextView) getView().findViewById(R.id.finish_text);
		button = (Button)getView().findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The survey page is started for a result with request code 1, which
				// onFragmentResult handles.
				if(nType == 1){
					CMSurveyFragment fragment=CMSurveyFragment.newInstance(strId, strTitle);
					((BaseActivity)getActivity()).startDialogFragmentForResult(fragment, 1, CMSurveyMedelFragment.this);
				}else if(nType == 2){
					// Marks that onResume must refresh the wrong-question badge and the completion
					// figures after the exercise returns.
					mback=true;
					CMExamExerciseFragment fragment=CMExamExerciseFragment.newInstance(1, strId, strTitle,nIndex,0);
					((BaseActivity)getActivity()).PushFragmentToDetails(fragment);
				}else if(nType == 3){
					// A finished exam opens in mode 5 and pops the whole stack. An unfinished one
					// opens in mode 4 with the remaining time, for request 1, whose result 1 marks
					// it complete.
					if(iScomplete==true){
						mback=true;
						CMExamExerciseFragment fragment=CMExamExerciseFragment.newInstance(5, strId, strTitle,nIndex,0);
						((BaseActivity)getActivity()).PushFragmentToDetailsWithPopAll(fragment);
					}else{
						mback=true;
						CMExamExerciseFragment fragment=CMExamExerciseFragment.newInstance(4, strId, strTitle,nIndex,time);
						((BaseActivity)getActivity()).startDialogFragmentForResult(fragment,1,CMSurveyMedelFragment.this);
					}				
				}
			}
		});
		// On this path the texts stay blank until OnUpdateDataFinish. The wait indicator started
		// here is closed by cancelWait there.
		if (isFromHtml) {
			if(nType==1){
				// CMSurveyList takes its listener through the constructor, while the other two
				// lists get it through SetListener before the fetch.
				mSurveyList=new CMSurveyList(this);
				mSurveyList.GetSurveyById(strId);
			}else if(nType==2){
				mExerciseList=new CMExerciseList();
				mExerciseList.SetListener(this);
				mExerciseList.GetExerciseById(strId);
			}else if(nType==3){
				mExamList=new CMExamList();
				mExamList.SetListener(this);
				mExamList.GetExamById(strId);
			}
			startWait();
		}else {
			// Supplies the wrong and right answer counts for an exercise id, used for the badge
			// and the accuracy line.
			CMExercise handler=new CMExercise();
			if(nType == 1){
				setTitle(R.string.surveydetail);
				setRightNaviNone();
				title.setText(strTitle);
				SpannableStringBuilder style = new SpannableStringBuilder(
						String.format(getString(R.string.survey_detail),nVcount,nCcount));
				// The coloured span covers nCcount's digits, assumed to start 7 characters after
				// the end of nVcount's digits in the survey_detail text. For example, nVcount=12
				// and nCcount=5 colour characters 9 to 10, so changing that string means changing
				// these offsets.
				style.setSpan(
						new ForegroundColorSpan(getResources().getColor(R.color.course_seria)), String.valueOf(nVcount).length()+7,
						String.valueOf(nVcount).length()+7+String.valueOf(nCcount).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				needText.setText(style);
				needText.setVisibility(View.VISIBLE);
				datetext.setVisibility(View.GONE);	
				categoryText.setText(getString(R.string.survey_stop_date)+"  "+ strDate);
				button.setText(getString(R.string.startsurvey));
			}else if(nType == 2){
				mWrongText=(TextView) getView().findViewById(R.id.wrongtext);
				setTitle(R.string.excisedetail);
				// A zero wrong count hides the badge and leaves the right navigation unset;
				// otherwise the badge shows the count and the right item is labelled for wrong
				// questions.
				int count=handler.GetWrongCountExcise(strId);
				if(count==0){
					mWrongText.setVisibility(View.GONE);
				}else {
					setRightNaviTxt(getString(R.string.wrongquestions));
					mWrongText.setVisibility(View.VISIBLE);
					mWrongText.setText(String.valueOf(count));
				}
				// The badge's visibility gates the click. When shown, it opens wrong-question
				// review (mode 2) for request 3; otherwise it shows a toast.
				setRightOnClick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mWrongText.isShown()){
							mback=true;
							CMExamExerciseFragment fragment=CMExamExerciseFragment.newInstance(2, strId, strTitle,nIndex,0);
							((BaseActivity)getActivity()).startDialogFragmentForResult(fragment,3,CMSurveyMedelFragment.this);
						}else {
							Toast.makeText(getActivity(), getString(R.string.no_questioncategory), Toast.LENGTH_SHORT).show();
						}
					}
				});
				title.setText(strTitle);
				// The finished count is followed by "/questioncount", and the colour starts at
				// character 2. For example, nCcount=14 colours characters 2 to 4.
				SpannableStringBuilder mstyle = new SpannableStringBuilder(
						String.format(getString(R.string.excisefinish),nCcount)+"/"+String.valueOf(nQuestioncount));
				mstyle.setSpan(
						new ForegroundColorSpan(getResources().getColor(R.color.course_seria)), 2,
						String.valueOf(nCcount).length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				needText.setText(mstyle);
				needText.setVisibility(View.VISIBLE);
				// Accuracy is right answers divided by the answered count, formatted as a percent
				// with at least two decimals. For example, 7 of 8 gives 0.875, shown as 87.50% in
				// an English locale. With zero answered, the literal "0.00%" is used instead of
				// dividing.
				if (nCcount != 0) {
					double mRcount=handler.GetRightCountExcise(strId)*1.0/(nCcount*1.0);
					NumberFormat number=NumberFormat.getPercentInstance();
					number.setMinimumFractionDigits(2);
					String str=number.format(mRcount);
					SpannableStringBuilder mRight = new SpannableStringBuilder(
							String.format(getString(R.string.exciseright),str));
					// The colour starts at character 3 and spans the formatted percent string, so
					// it follows the layout of the exciseright text.
					mRight.setSpan(
							new ForegroundColorSpan(getResources().getColor(R.color.course_seria)), 3,
							str.length()+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					rigthText.setText(mRight);	
				}else {
					String str="0.00%";
					SpannableStringBuilder mRightp = new SpannableStringBuilder(
							String.format(getString(R.string.exciseright),str));
					mRightp.setSpan(
							new ForegroundColorSpan(getResources().getColor(R.color.course_seria)), 3,
							str.length()+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					rigthText.setText(mRightp);	
				}
				categoryText.setText(getString(R.string.surveycategory) + " " + strCategory);
				datetext.setText(getString(R.string.publishdate)+" "+strDate);					
				// The button label depends only on whether any question has been answered yet.
				if(nCcount==0){
					button.setText(getString(R.string.startexcise));
				}else {
					button.setText(getString(R.string.startexciseagain));
				}
			}else if(nType == 3){
				setTitle(R.string.examdetail);
				setRightNaviTxt(getString(R.string.ranking));
				setRightOnClick(new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						// The ranking URL is read from the arguments at click time; an empty
						// string makes the click do nothing.
						Bundle bd = getArguments();
						String strUrl = bd.getString("url");
						if(!strUrl.equals(""))
						{
							CMGeneral wml = new CMGeneral();
							// The URL goes through CMGeneral.FormatUrlBySID before it is opened in
							// a CMWmlFragment pushed onto the stack.
							strUrl = wml.FormatUrlBySID(strUrl);
							CMWmlFragment fragment=CMWmlFragment.newInstance(getString(R.string.ranking),strUrl,"","","","","",false,1);
							((BaseActivity)getActivity()).PushFragmentTo(fragment, null, 0);
						}
					}
				});
				LinearLayout timeLinear=(LinearLayout) getView().findViewById(R.id.time_linear);
				LinearLayout passLinear=(LinearLayout) getView().findViewById(R.id.pass_linear);
				timeLinear.setVisibility(View.VISIBLE);
				passLinear.setVisibility(View.VISIBLE);
				title.setText(strTitle);
				TExamListItem mExamitem=new TExamListItem();
				// The exam item comes from the shared CMGlobal data, which must already hold this
				// exam's item on the arguments path.
				mExamitem=CMGlobal.getInstance().mExamExeciseUIData.examitem;
				if (iScomplete==true) {
					// A finished exam keeps the button only when the item allows viewing answers;
					// otherwise the button is hidden.
					if(mExamitem.GetViewAnswer()==true){
						button.setVisibility(View.VISIBLE);
						button.setText(getString(R.string.checkexam));
					}else {
						button.setVisibility(View.GONE);
					}
					FrameLayout  layout=(FrameLayout) getView().findViewById(R.id.showinfo);
					layout.setVisibility(View.VISIBLE);
					// 0 and -1 are special: -1 later shows the no_audit_exam text, and 0 draws a
					// full ring without animation.
					final float textScores=mExamitem.GetTestscores();
					// Animates the score ring step by step up to the achieved score
					new Thread(new Runnable() {		
						@Override
						public void run() {
							int angle = 0;
							float score=0;
							// The integer division runs before widening to double. For example,
							// nFullmark=100 gives 100000/360 = 277 per degree, so a score of 60
							// stops after 217 steps, once 217*277 reaches 60000.
							double overAngle=nFullmark*1000/360;
							double myCount=0;
							if (textScores !=0 && textScores !=-1) {							
								try {
									// A short 400 ms pause before the ring starts moving.
									Thread.sleep(400);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
								while((score/1000)<textScores){
									score+=overAngle;
									angle++;
									try {
										List<Integer> listm=new ArrayList<Integer>();
										listm.add(angle);
										listm.add(360-angle);
										// The displayed score stays 0 until the accumulated value
										// reaches 1000 (one point), then shows the whole points
										// reached so far.
										myCount= ((score>=1000)?(score/1000):0);
										listm.add((int)(myCount));
										// Each message carries three values (start angle,
										// remaining degrees, score) in the order mHandler reads
										// them.
										Message msg = new Message();
										msg.obj = listm;
										mHandler.sendMessage(msg);					
										// A 10 ms pause per degree sets the animation speed, about
										// 2 seconds for 217 steps.
										Thread.sleep(10);	
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}else {
									List<Integer> listm=new ArrayList<Integer>();
									listm.add(angle);
									listm.add(360);
									// The shared ring's start angle stays 0 and the progress stays
									// 360; only the third value distinguishes the pending state
									// (-1) from a zero score.
									if(textScores==-1){
										listm.add(-1);
									}else {
										listm.add(0);	
									}
									Message msg = new Message();
									msg.obj = listm;
									mHandler.sendMessage(msg);	
								}
						}			
					}).start();				
				}else {
					// Remaining time below the full duration means the exam was started, so it
					// continues from the stored time. For example, with strTime=30 the full time
					// is 1800. A nonzero current index also shows "continue" but resets to the
					// full time.
					if(mExamitem.GetRemainTime()<strTime*60){
						button.setText(getString(R.string.continueexam));
						time=mExamitem.GetRemainTime();
					}else {
						if(mExamitem.GetCurrIndex()!=0){
							button.setText(getString(R.string.continueexam));
						}else {
							button.setText(getString(R.string.startexam));
						}
						time=strTime*60;
					}
				}	
				int credit=mExamitem.GetTestscores();
				SpannableStringBuilder mstyle = new SpannableStringBuilder(
						String.format(getString(R.string.exam_examlist_detail2), credit));
				mstyle.setSpan(
						new ForegroundColorSpan(getResources().getColor(R.color.course_seria)), 2,
						String.valueOf(credit).length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	

				// The colour covers nVcount's digits starting at character 2 of the examenumber
				// text.
				SpannableStringBuilder style = new SpannableStringBuilder(
						String.format(getString(R.string.examenumber),nVcount));
				style.setSpan(
						new ForegroundColorSpan(getResources().getColor(R.color.course_seria)), 2,
						String.valueOf(nVcount).length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				rigthText.setText(style);


				// Here the colour starts at character 3, following the examenumbertotal text's
				// layout.
				SpannableStringBuilder nstyle = new SpannableStringBuilder(
						String.format(getString(R.string.examenumbertotal),nCcount));
				nstyle.setSpan(
						new ForegroundColorSpan(getResources().getColor(R.color.course_seria)), 3,
						String.valueOf(nCcount).length()+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				coreText.setText(nstyle);

				categoryText.setText(getString(R.string.surveycategory) + " " + strCategory);
				datetext.setText(getString(R.string.publishdate)+" "+strDate);
				titlenumText.setText(getString(R.string.titletotal)+" "+String.valueOf(nQuestioncount));
				timenumText.setText(String.format(getString(R.string.timelong), strTime));
				tatolnumText.setText(String.format(getString(R.string.totalcredit), nFullmark));
				totalScore.setText(String.format(getString(R.string.totalcredit), nFullmark));
				passnumText.setText(String.format(getString(R.string.passcredit), nPassmark));
			}
			// A null or empty description clears the field instead of showing the label alone.
			if(strDesc == null || strDesc.equals("")){
				introText.setText("");
			}else{
				introText.setText(getString(R.string.description)+" "+strDesc);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs once after an exercise page opened from here returns. It takes the shared list and
		// item, refreshes the list with the item, and recomputes the badge, completion and
		// accuracy from CMExercise.
		if (mback && nType==2) {
			CMGlobal gl=CMGlobal.getInstance();
			mback=false;
			CMExerciseList mExecise=new CMExerciseList();
			mExecise=gl.mExamExeciseUIData.exexiselist;
			TExerciseListItem mExeciseitem=new TExerciseListItem();
			mExeciseitem=gl.mExamExeciseUIData.exciseitem;
			int nQuestioncount;
			// This local count shadows the field; on the fromhtml path it comes from the loaded
			// item because the Bundle holds no loaded values.
			if(isFromHtml){
				nQuestioncount=mExeciseitem.GetQuestioncount();
			}else {
				nQuestioncount=getArguments().getInt("questioncount");
			}		
			// Pushes the item, which the exercise page may have changed, back into the shared
			// list.
			mExecise.Refresh(mExeciseitem);
			nIndex=mExeciseitem.GetCurIndex();
			CMExercise handlerp=new CMExercise();
			int mWrongCount=handlerp.GetWrongCountExcise(strId);
			if (mWrongCount==0) {
				setRightNaviNone();
				mWrongText.setVisibility(View.GONE);
			}else {
				setRightNaviTxt(getString(R.string.wrongquestions));
				mWrongText.setVisibility(View.VISIBLE);
				mWrongText.setText(String.valueOf(mWrongCount));
				button.setText(getString(R.string.startexciseagain));
			}
			// This local answered count is wrong plus right answers from CMExercise, so it
			// reflects what was just done rather than the figure passed in.
			int nCcount=handlerp.GetWrongCountExcise(strId)+handlerp.GetRightCount(strId);
			if (nCcount>0) {
				button.setText(getString(R.string.startexciseagain));
			}else {
				button.setText(getString(R.string.startexcise));
			}
			SpannableStringBuilder mstyle = new SpannableStringBuilder(
					String.format(getString(R.string.excisefinish),nCcount)+"/"+String.valueOf(nQuestioncount));
			mstyle.setSpan(
					new ForegroundColorSpan(getResources().getColor(R.color.course_seria)), 2,
					String.valueOf(nCcount).length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			needText.setText(mstyle);
			needText.setVisibility(View.VISIBLE);
			// The accuracy line is refreshed only when the question count is nonzero; otherwise
			// the previous text stays.
			if(nQuestioncount!=0){
				if (nCcount != 0) {
					double mRcount=handlerp.GetRightCountExcise(strId)*1.0/(nCcount*1.0);
					NumberFormat number=NumberFormat.getPercentInstance();
					number.setMinimumFractionDigits(2);
					String str=number.format(mRcount);
					SpannableStringBuilder mRight = new SpannableStringBuilder(
							String.format(getString(R.string.exciseright),str));
					mRight.setSpan(
							new ForegroundColorSpan(getResources().getColor(R.color.course_seria)), 3,
							str.length()+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					rigthText.setText(mRight);	
				}else {
					String str="0.00%";
					SpannableStringBuilder mRightp = new SpannableStringBuilder(
							String.format(getString(R.string.exciseright),str));
					mRightp.setSpan(
							new ForegroundColorSpan(getResources().getColor(R.color.course_seria)), 3,
							str.length()+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					rigthText.setText(mRightp);	
				}
			}
		}
		// After returning from an exam page, copy the shared question index, and for an unfinished
		// exam the remaining duration, into the item and list. The next button press then resumes
		// from them.
		if(nType == 3 && mback){
			mback=false;
			CMGlobal gl=CMGlobal.getInstance();
			CMExamList mExam=new CMExamList();
			mExam=gl.mExamExeciseUIData.examelist;
			TExamListItem mExamitem=new TExamListItem();
			mExamitem=gl.mExamExeciseUIData.examitem;
			if (iScomplete==false) {		
				button.setText(getString(R.string.continueexam));
				int count=gl.mExamExeciseUIData.examcount;
				int nTime=gl.mExamExeciseUIData.examduration;
				mExamitem.SetCurrIndex(count);
				mExamitem.SetRemainTime(nTime);
				// Update writes the changed index and remaining time back to the shared exam list.
				mExam.Update(mExamitem);
				nIndex=mExamitem.GetCurrIndex();
				time=mExamitem.GetRemainTime();
			}else {
				int count=gl.mExamExeciseUIData.examcount;
				mExamitem.SetCurrIndex(count);
				nIndex=mExamitem.GetCurrIndex();	
			}
		}
	}
	/**
	 * Created with the no-argument constructor, so it runs on the Looper of the thread that built
	 * the fragment; the animation threads only post to it. Each list holds the start angle,
	 * progress and score, and a score of -1 switches to the pending text and clears the right
	 * navigation.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			List<Integer> list = (List<Integer>)msg.obj;
			progressBar.setmStartProgress(list.get(0));
			progressBar.setProgress(list.get(1));
			if (list.get(2)==-1) {
				myScore.setText(getString(R.string.no_audit_exam));
				setRightNaviNone();
			}else {
				myScore.setText(""+String.valueOf(list.get(2)));
			}
		}
		
	};
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==1 && requestCode==1 ){
			mback=false;
			CMGlobal gl=CMGlobal.getInstance();
			CMExamList mExam=new CMExamList();
			mExam=gl.mExamExeciseUIData.examelist;
			TExamListItem mExamitem=new TExamListItem();
			mExamitem=gl.mExamExeciseUIData.examitem;
			mExamitem.SetIsComplete(true);
			iScomplete=true;
			int count=mExamitem.GetUsercompletecount();
			mExamitem.SetUsercompletecount(count+1);
			mExam.Update(mExamitem);
			((BaseActivity) getActivity()).setFragmentResult(1);
			finish();
		}
		// Result 2 closes this page and reports result 1 upward, whatever the request code.
		if(resultCode==2){
			((BaseActivity) getActivity()).setFragmentResult(1);
			finish();
		}
		// After wrong-question review, only the badge and right item are refreshed; a zero count
		// hides both.
		if (requestCode==3) {
			mback=false;
			CMExercise exercise=new CMExercise();
			int count=exercise.GetWrongCountExcise(strId);
			if (count==0) {
				mWrongText.setVisibility(View.GONE);
				setRightNaviNone();
			}else {
				mWrongText.setVisibility(View.VISIBLE);
				mWrongText.setText(String.valueOf(count));
			}
			
		}
	}
	@Override
	public void OnUpdateDataProgress(int nPercent) {
		
	}
	@Override
	public void OnUpdateDataFinish(int Result) {
		// The wait indicator is closed before the view check, so it goes away even if the page was
		// destroyed meanwhile.
		cancelWait();
		if(getView() == null)		//防止已经被destory
			return;
		// 0 means the load succeeded: element 0 fills the same fields the arguments path uses, and
		// the page is then drawn as in onActivityCreated. 4, 8 and any other code each show a
		// different toast.
		if(Result == 0){
			if(nType==1){
				// A survey has no category, marks, time or index, so these are zeroed to keep
				// stale argument values from showing.
				TSurveyListItem item=mSurveyList.get(0);
				strTitle=item.GetTitle();
				strDesc=item.GetDesc();
				strDate=item.GetExpiredate();
				strCategory="";
				nVcount=item.GetInvitecount();
				nCcount=item.GetCompletecount();
				nQuestioncount=0;
				strTime=0;
				nFullmark=0;
				nPassmark=0;
				iScomplete=false;
				nIndex=0;
			}else if(nType==2){
				TExerciseListItem item1=mExerciseList.get(0);
				strTitle=item1.GetTitle();
				strDesc=item1.GetDesc();
				strDate=item1.GetPubdate();
				strCategory=item1.GetCategory();
				nVcount=item1.GetUsercompletecount();
				// The answered count is total minus uncompleted questions; for example, 20
				// questions with 5 left gives 15.
				nCcount=item1.GetQuestioncount()-item1.GetUncompletecount();
				nQuestioncount=item1.GetQuestioncount();
				strTime=0;
				nFullmark=0;
				nPassmark=0;
				iScomplete=false;
				nIndex=item1.GetCurIndex();
				// Storing the item and list globally lets onResume read them after the exercise
				// page returns.
				CMGlobal.getInstance().mExamExeciseUIData.exciseitem = item1;
				CMGlobal.getInstance().mExamExeciseUIData.exexiselist = mExerciseList;
			}else if(nType==3){
					TExamListItem item2=mExamList.get(0);
					strTitle=item2.GetTitle();
					strDesc=item2.GetDesc();
					strDate=item2.GetPubdate();
					strCategory=item2.GetCategory();
					nVcount=item2.GetUsercompletecount();
					// For an exam this field holds the required count, shown by the
					// examenumbertotal line.
					nCcount=item2.GetRequirecount();
					nQuestioncount=item2.GetQuestioncount();
					strTime=item2.GetDuration();
					nFullmark=item2.GetFullmark();
					nPassmark=item2.GetPassmark();
					iScomplete=item2.GetIsComplete();
					nIndex=item2.GetCurrIndex();
					// The exam branch below, the ranking click and onResume all read this shared
					// item.
					CMGlobal.getInstance().mExamExeciseUIData.examitem = item2;
					CMGlobal.getInstance().mExamExeciseUIData.examelist = mExamList;
				}
			CMExercise handler=new CMExercise();
			if(nType == 1){
				setTitle(R.string.surveydetail);
				setRightNaviNone();
			}else if(nType == 2){
				mWrongText=(TextView) getView().findViewById(R.id.wrongtext);
				setTitle(R.string.excisedetail);
				int count=handler.GetWrongCountExcise(strId);
				if(count==0){
					mWrongText.setVisibility(View.GONE);
				}else {
					setRightNaviTxt(getString(R.string.wrongquestions));
					mWrongText.setVisibility(View.VISIBLE);
					mWrongText.setText(String.valueOf(count));
				}
						// Same wrong-question action as on the arguments path, installed only once
						// the loaded data is present.
						setRightOnClick(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(mWrongText.isShown()){
									mback=true;
									CMExamExerciseFragment fragment=CMExamExerciseFragment.newInstance(2, strId, strTitle,nIndex,0);
									((BaseActivity)getActivity()).startDialogFragmentForResult(fragment,3,CMSurveyMedelFragment.this);
								}else {
									Toast.makeText(getActivity(), getString(R.string.no_questioncategory), Toast.LENGTH_SHORT).show();
								}
							}
						});
			}else if(nType == 3){
				setTitle(R.string.examdetail);
			}
			if(nType == 1){
				title.setText(strTitle);
				SpannableStringBuilder style = new SpannableStringBuilder(
						String.format(getString(R.string.survey_detail),nVcount,nCcount));
				style.setSpan(
						new ForegroundColorSpan(getResources().getColor(R.color.course_seria)), String.valueOf(nVcount).length()+7,
						String.valueOf(nVcount).length()+7+String.valueOf(nCcount).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				needText.setText(style);
				needText.setVisibility(View.VISIBLE);
				datetext.setVisibility(View.GONE);	
				categoryText.setText(getString(R.string.survey_stop_date) +"  "+ strDate);
				button.setText(getString(R.string.startsurvey));
			}else if(nType == 2){
				title.setText(strTitle);
				SpannableStringBuilder mstyle = new SpannableStringBuilder(
						String.format(getString(R.string.excisefinish),nCcount)+"/"+String.valueOf(nQuestioncount));
				mstyle.setSpan(
						new ForegroundColorSpan(getResources().getColor(R.color.course_seria)), 2,
						String.valueOf(nCcount).length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				needText.setText(mstyle);
				needText.setVisibility(View.VISIBLE);
				if (nCcount!= 0) {
					double mRcount=handler.GetRightCountExcise(strId)*1.0/(nCcount*1.0);
					NumberFormat number=NumberFormat.getPercentInstance();
					number.setMinimumFractionDigits(2);
					String str=number.format(mRcount);
					SpannableStringBuilder mRight = new SpannableStringBuilder(
							String.format(getString(R.string.exciseright),str));
					mRight.setSpan(
							new ForegroundColorSpan(getResources().getColor(R.color.course_seria)), 3,
							str.length()+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					rigthText.setText(mRight);	
				}else {
					String str="0.00%";
					SpannableStringBuilder mRightp = new SpannableStringBuilder(
							String.format(getString(R.string.exciseright),str));
					mRightp.setSpan(
							new ForegroundColorSpan(getResources().getColor(R.color.course_seria)), 3,
							str.length()+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					rigthText.setText(mRightp);	
				}
				categoryText.setText(getString(R.string.surveycategory) +" "+ strCategory);
				datetext.setText(getString(R.string.publishdate)+" "+strDate);					
				if(nCcount==0){
					button.setText(getString(R.string.startexcise));
				}else {
					button.setText(getString(R.string.startexciseagain));
				}
			}else if(nType == 3){
				// On this path the ranking URL comes from the loaded item's GetRankurl instead of
				// the Bundle.
				setRightNaviTxt(getString(R.string.ranking));
				setRightOnClick(new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						TExamListItem item3=CMGlobal.getInstance().mExamExeciseUIData.examitem;
						String strUrl = item3.GetRankurl();
						if(!strUrl.equals(""))
						{
							CMGeneral wml = new CMGeneral();
							strUrl = wml.FormatUrlBySID(strUrl);
							CMWmlFragment fragment=CMWmlFragment.newInstance(getString(R.string.ranking),strUrl,"","","","","",false,1);
							((BaseActivity)getActivity()).PushFragmentTo(fragment, null, 0);
						}
					}
				});
				LinearLayout timeLinear=(LinearLayout) getView().findViewById(R.id.time_linear);
				LinearLayout passLinear=(LinearLayout) getView().findViewById(R.id.pass_linear);
				timeLinear.setVisibility(View.VISIBLE);
				passLinear.setVisibility(View.VISIBLE);
				title.setText(strTitle);
				TExamListItem mExamitem=new TExamListItem();
				mExamitem=CMGlobal.getInstance().mExamExeciseUIData.examitem;
				// The button and score ring behave as on the arguments path.
				if (iScomplete==true) {
					if(mExamitem.GetViewAnswer()==true){
						button.setVisibility(View.VISIBLE);
						button.setText(getString(R.string.checkexam));
					}else {
						button.setVisibility(View.GONE);
					}
					FrameLayout  layout=(FrameLayout) getView().findViewById(R.id.showinfo);
					layout.setVisibility(View.VISIBLE);
					final float textScores=mExamitem.GetTestscores();
					// Animates the score ring step by step up to the achieved score
					new Thread(new Runnable() {						
						@Override
						public void run() {
							int angle = 0;
							float score=0;
							double overAngle=nFullmark*1000/360;
							double myCount=0;
							// A score of 0 or -1 is drawn straight away as a full ring, with 0
							// or the pending-review text shown.
							if(textScores==0 || textScores==-1){
								List<Integer> listm=new ArrayList<Integer>();
								listm.add(angle);
								listm.add(360);
								listm.add(textScores==-1?-1:0);
								Message msg = new Message();
								msg.obj = listm;
								mHandler.sendMessage(msg);	
							}else {
								// The same 400 ms pause and per-degree stepping as on the
								// arguments path.
								try {
									Thread.sleep(400);
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
									while((score/1000)<textScores){
										score+=overAngle;
										angle++;
										try {
											List<Integer> listm=new ArrayList<Integer>();
											listm.add(angle);
											listm.add(360-angle);
											myCount= ((score>=1000)?(score/1000):0);
											listm.add((int)myCount);
											Message msg = new Message();
											msg.obj = listm;
											mHandler.sendMessage(msg);					
											Thread.sleep(10);	
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
							} 
						}			
					}).start();	
				}else {
					// Unlike the arguments path, the current index is not checked: a full
					// remaining time always shows "start".
					if(mExamitem.GetRemainTime()<strTime*60){
						button.setText(getString(R.string.continueexam));
						time=mExamitem.GetRemainTime();
					}else {
						button.setText(getString(R.string.startexam));
						time=strTime*60;
					}
				}	
				int credit=mExamitem.GetTestscores();
				SpannableStringBuilder mstyle = new SpannableStringBuilder(
						String.format(getString(R.string.exam_examlist_detail2), credit));
				mstyle.setSpan(
						new ForegroundColorSpan(getResources().getColor(R.color.course_seria)), 2,
						String.valueOf(credit).length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	

				SpannableStringBuilder style = new SpannableStringBuilder(
						String.format(getString(R.string.examenumber),nVcount));
				style.setSpan(
						new ForegroundColorSpan(getResources().getColor(R.color.course_seria)), 2,
						String.valueOf(nVcount).length()+2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				rigthText.setText(style);


				SpannableStringBuilder nstyle = new SpannableStringBuilder(
						String.format(getString(R.string.examenumbertotal),nCcount));
				nstyle.setSpan(
						new ForegroundColorSpan(getResources().getColor(R.color.course_seria)), 3,
						String.valueOf(nCcount).length()+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				coreText.setText(nstyle);


				categoryText.setText(getString(R.string.surveycategory) +" "+ strCategory);
				datetext.setText(getString(R.string.publishdate)+" "+strDate);
				titlenumText.setText(getString(R.string.titletotal)+" "+String.valueOf(nQuestioncount));
				timenumText.setText(String.format(getString(R.string.timelong), strTime));
				tatolnumText.setText(String.format(getString(R.string.totalcredit), nFullmark));
				totalScore.setText(String.format(getString(R.string.totalcredit), nFullmark));
				passnumText.setText(String.format(getString(R.string.passcredit), nPassmark));
			}
			// The loaded description replaces the one from the arguments.
			if(strDesc == null || strDesc.equals("")){
				introText.setText("");
			}else{
				introText.setText(getString(R.string.description)+" "+strDesc);
			}
		}else if(Result == 4){
			// Result 4 and result 8 each get their own message. Any other nonzero code falls
			// through to the generic failure toast.
			Toast.makeText(getActivity(), getString(R.string.contacts_search_fail),Toast.LENGTH_SHORT).show();
		}else if(Result == 8){
			Toast.makeText(getActivity(), String.format(getString(R.string.notsupportoffline), getString(R.string.survey)), Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(getActivity(), getString(R.string.fail_survey), Toast.LENGTH_SHORT).show();
		}
	}
}
