/*
 * Turns a push command into a screen. onCreate reads "cmdtype" and "cmdkeys" from the "bundle"
 * extra. A "position_course" type opens the work fragment at once; any other type asks
 * CMGetNewContent for the item behind the key while a white view and a wait indicator are shown.
 * This activity is the singleton's listener, so OnUpdateDataFinish removes the indicator and, on
 * result 0 with at least one item, calls UISwitch to pick a screen by type. Fragments reach
 * DetailActivity through CMGlobal's mDetailFragment and a "hash" extra, and this screen closes
 * without animation after each hand-over.
 */
package com.soldenor.mlplayer.phone;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMQDetailFromWmlFragment;
import com.soldenor.mlplayer.CMSurveyMedelFragment;
import com.soldenor.mlplayer.CMWorkingFragment;
import com.soldenor.mlplayer.business.CMExamList;
import com.soldenor.mlplayer.business.CMGetNewContent;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TClassItem;
import com.soldenor.mlplayer.business.TExamListItem;
import com.soldenor.mlplayer.business.TQAItem;
import com.soldenor.mlplayer.business.TSurveyListItem;
import com.soldenor.mlplayer.business.TTrainItemList;
import com.soldenor.mlplayer.train.CMTrainApplyDetailFragment;
import com.soldenor.zydx.R;

public class TransitionActivity extends BaseActivity implements IMCommon.IMUpdateDataListener{
	
	/**
	 * Kept from onCreate because the finish callback and UISwitch read "cmdtype" from it again.
	 */
	private Bundle bundle = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Requires both the extra and its "cmdtype". HandleCommand only starts this screen when
		// "cmdtype" is non-empty.
		bundle = intent.getBundleExtra("bundle");
		String type = bundle.getString("cmdtype");
		String cmdID = bundle.getString("cmdkeys");
		CMGetNewContent cmgnc = CMGetNewContent.GetInstance();
		// Registered before the request, so the finish callback reaches this instance.
		cmgnc.SetListener(this);
		// A substring test, so any type that contains "position_course" takes this path without a
		// content request.
		if(type.contains("position_course")){
			BaseFragment fragment = CMWorkingFragment.newInstance(getString(R.string.mywork));
			PushFragmentToDetails(fragment);
		}else{
			// The outcome comes back through OnUpdateDataFinish, which decides what opens.
			cmgnc.GetNewContent(cmdID, type);
			// Plain white full-screen view behind the wait indicator until the result arrives.
			LinearLayout lv = new LinearLayout(this);
			lv.setBackgroundColor(Color.WHITE);
			LinearLayout.LayoutParams lvp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			this.addContentView(lv, lvp);
			CMGlobal.getInstance().Wait(this);
		}
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
		
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		CMGlobal.getInstance().CancelWait();
		Log.e("result",Result + "");
		// Checked first, so a "train_unaudit" type closes the screen whatever the result.
		if(bundle.getString("cmdtype").contains("train_unaudit")){
			finish();
		}else if(Result == 0 && CMGetNewContent.GetInstance().GetItemCount() > 0){
			UISwitch();
		}else{
			// A non-zero result that still has items closes silently; the toast only shows when no
			// item came back.
			if(CMGetNewContent.GetInstance().GetItemCount() == 0){
				Toast.makeText(TransitionActivity.this, getString(R.string.getpushmessagerror), Toast.LENGTH_SHORT).show();
			}
			finish();
		}
	}
	
	/**
	 * Types are matched by substring, and the first branch that matches wins. For example,
	 * "train_exam" reaches the exam branch, never the train one. Only the item at index 0 is used.
	 * When no branch opens a screen, the error is shown and this screen closes.
	 */
	public void UISwitch(){
		String type = bundle.getString("cmdtype");
		int index = 0;
		Bundle b;
		CMGetNewContent cmgnc = CMGetNewContent.GetInstance();
		if(type.contains("course")){
			TBrowserItem browseritem = new TClassItem();
			// A false return or a model other than 0 skips the inner block, and the final check at
			// the end then shows the error.
			if(cmgnc.GetBrowserItem(index, browseritem) && (browseritem.GetModel() == 0)){
				if(browseritem.GetID() != null && !browseritem.GetID().equals("")){
					CMGlobal.getInstance().NavgateItem(TransitionActivity.this, browseritem,-1);
					// Closes without animation, so the navigated screen appears directly.
					disappearJumpEffect();
				}else{
					Toast.makeText(TransitionActivity.this, getString(R.string.getpushmessagerror), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}else if(type.contains("news")){
			TBrowserItem browseritem = new TBrowserItem();
			if(cmgnc.GetBrowserItem(index, browseritem)){
				if(browseritem.GetID() != null && !browseritem.GetID().equals("")){
					CMGlobal.getInstance().NavgateItem(TransitionActivity.this, browseritem,-1);
					disappearJumpEffect();
				}else{
					Toast.makeText(TransitionActivity.this, getString(R.string.getpushmessagerror), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}else if(type.contains("exam") || type.contains("train_exam")){
			final TExamListItem item = new TExamListItem();
			if(cmgnc.GetExamItem(index, item)){
				if(item.GetID() != null && !item.GetID().equals("")){
					// The exam item and a fresh CMExamList are stored globally before the fragment
					// opens, and they replace any earlier exam data.
					CMGlobal.getInstance().mExamExeciseUIData.examitem = item;
					CMGlobal.getInstance().mExamExeciseUIData.examelist = new CMExamList();
					b = PushMessageUtils.TExamListItemToBundle(item);
					// Always true, because the converter sets it.
					if(b.getBoolean("isPush")){
						CMSurveyMedelFragment fragm = CMSurveyMedelFragment.newInstance(3, b.getString("id"), 
								b.getString("title"), b.getString("desc"),
								b.getString("date"), b.getString("category"),
								b.getInt("vitecount"), b.getInt("completecount"),
								b.getInt("questioncount"), b.getInt("time"),
								b.getInt("fullmark"), b.getInt("passmark"),
								b.getBoolean("iscomplete"), b.getString("url"), 0, false);
						PushFragmentToDetails(fragm);
					}
				}else{
					Toast.makeText(TransitionActivity.this, getString(R.string.getpushmessagerror), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}else if(type.contains("survey") || type.contains("train_survey")){
			final TSurveyListItem item = new TSurveyListItem();
			if(cmgnc.GetSurveyItem(index, item)){
				if(item.GetID() != null && !item.GetID().equals("")){
					b = PushMessageUtils.TSurveyListItemToBundle(item);
					if(b.getBoolean("isPush")){
						// The round trip through the bundle keeps only the survey fields. Type 1
						// and zeros fill the exam-only arguments.
						TSurveyListItem mitem = PushMessageUtils.BundleToTSurveyListItem(b);
						CMSurveyMedelFragment fragm = CMSurveyMedelFragment.newInstance(1,
								mitem.GetID(), mitem.GetTitle(), mitem.GetDesc(),
								mitem.GetExpiredate(),"",mitem.GetInvitecount(),
								mitem.GetCompletecount(),0,0,0,0,false,"",0,false);
						PushFragmentToDetails(fragm);
					}
				}else{
					Toast.makeText(TransitionActivity.this, getString(R.string.getpushmessagerror), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}else if(type.contains("train") || type.contains("train_audit")
				|| type.contains("train_score") || type.contains("train_all")){
			TTrainItemList item = new TTrainItemList();
			if(cmgnc.GetTrainItem(index, item)){
				if(item.GetID() != null && !item.GetID().equals("")){
					b = PushMessageUtils.TTrainItemListToBundle(item);
					if(b.getBoolean("isPush")){
						CMTrainApplyDetailFragment fragm = CMTrainApplyDetailFragment.newInstance();
						// The whole bundle, including position -1, becomes the fragment's
						// arguments.
						fragm.setArguments(b);
						PushFragmentToDetails(fragm);
					}
				}else{
					Toast.makeText(TransitionActivity.this, getString(R.string.getpushmessagerror), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}else if(type.contains("qa")){
			TQAItem item = new TQAItem();
			if(cmgnc.GetQuestionItem(index, item)){
				if(item.GetID() != null && !item.GetID().equals("")){
					Bundle outbundle = PushMessageUtils.TQaListItemToBundle(item);
					if(outbundle.getBoolean("isPush")){
						// 刷新个人信息后发送广播
						CMMyInfo.GetInstance().SetListener(new IMCommon.IMUpdateDataListener() {
							
							@Override
							public void OnUpdateDataProgress(int nPercent) {
								
							}
							
							@Override
							public void OnUpdateDataFinish(int Result) {
								Intent intent = new Intent();
								intent.setAction(getString(R.string.info_broad_action));
								sendBroadcast(intent);
							}
						}, null);
						CMMyInfo.GetInstance().UpdateData();
						// Opens right away without waiting for the profile refresh.
						CMQDetailFromWmlFragment fragm = CMQDetailFromWmlFragment.newInstance(item.GetID());
						PushFragmentToDetails(fragm);
					}
				}else{
					Toast.makeText(TransitionActivity.this, getString(R.string.getpushmessagerror), Toast.LENGTH_SHORT).show();
					finish();
				}
				
			}
		}
		// Every path that opens a screen also finishes this activity, so reaching here unfinished
		// means nothing opened. That happens with an unmatched type such as "notice", a false item
		// lookup, or a course item whose model is not 0.
		if (!isFinishing()) {
			Toast.makeText(TransitionActivity.this, getString(R.string.getpushmessagerror), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/** A web page the dispatcher would stack over this screen, which closes, gets a detail screen instead. */
	@Override
	public void PushFragmentTo(BaseFragment fragment, String tag, int transit) {
		PushFragmentToDetails(fragment);
	}

	@Override
	public void PushFragmentToDetails(BaseFragment fragment) {
		Intent intent = new Intent();
		intent.setClass(this, DetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Together, the hash code and the global field let DetailActivity confirm the fragment is
		// the one this intent was meant for. A later hand-over replaces the field.
		intent.putExtra("hash", fragment.hashCode());
		CMGlobal.getInstance().mDetailFragment = fragment;
		startActivity(intent);
		disappearJumpEffect();
	}
	
	public void disappearJumpEffect(){
		this.finish();
		// Called after finish, so the closing transition is replaced by none.
		overridePendingTransition(0, 0);
	}
}
