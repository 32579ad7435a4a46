/*
 * Shows the details of one training sign-in and lets the user sign in, either with a button or by
 * scanning a QR code. onActivityCreated takes the item from CMGlobal's train UI data in mode 0.
 * Otherwise it builds a new item from the "id" argument and requests its info. The item reports
 * back through two callbacks: OnUpdateDataFinish redraws the page with updateUi, and
 * OnRequestFinish handles a sign-in attempt and reloads. Scanner results come back through
 * onFragmentResult, because the fragment registers itself with the hosting BaseActivity before
 * starting CaptureActivity.
 */
package com.soldenor.mlplayer.train;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TTrainSignInItem;
import com.soldenor.mlplayer.zxing.CaptureActivity;
import com.soldenor.zydx.R;

public class CMSignInfoFragment extends BaseFragment implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener, BaseActivity.OnFragmentResultListener {
	/**
	 * Request code for the CaptureActivity launch; onFragmentResult acts only on results carrying
	 * this code.
	 */
	public static final int SCAN_CODE = 2;
	
	TextView textTitle;
	TextView only_scan_prompt;
	TextView textSignTime;
	TextView textSignAddr;
	LinearLayout btnSignIn;
	TextView textMySignTime;
	TextView textSignTrainName;
	TextView textMsg;
	
	View content;
	
	/**
	 * Mode 0 reuses the sign-in item already held in CMGlobal; any other value, such as the 1 used
	 * for a newly scanned sign-in, loads the item by id.
	 */
	private int mode = 0;
	
	private TTrainSignInItem item = null;
	
	public CMSignInfoFragment ()
	{
		
	}

	/**
	 * The caller's "index" is written back into the result intent after a successful sign-in or
	 * scan, so the caller can tell which entry changed.
	 */
	public static CMSignInfoFragment newInstance(String id, int mode, int index)
	{
		CMSignInfoFragment f = new CMSignInfoFragment();
		
		Bundle bd = new Bundle();
		bd.putString("id", id);
		bd.putInt("mode", mode);
		bd.putInt("index", index);
		f.setArguments(bd);
		
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.ui_train_signin_info, container, false);

		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mode = getArguments().getInt("mode", 0);
		
		setLeftBack();
		
		setTitle(getString(R.string.train_signin_info));
		textTitle = (TextView)getView().findViewById(R.id.title);
		only_scan_prompt = (TextView)getView().findViewById(R.id.only_scan_prompt);
		textSignTime = (TextView)getView().findViewById(R.id.signtime);
		textSignAddr = (TextView)getView().findViewById(R.id.singaddress);
		btnSignIn = (LinearLayout)getView().findViewById(R.id.btn_singin);
		textMySignTime = (TextView)getView().findViewById(R.id.my_signin_time);
		textSignTrainName = (TextView)getView().findViewById(R.id.signtrainname);
		textMsg = (TextView)getView().findViewById(R.id.text_msg);
		content = getView().findViewById(R.id.content);
		// The content stays hidden until updateUi has data to show, so an empty id leaves the page
		// blank.
		content.setVisibility(View.GONE);

		// The scan image for the right button is set only in updateUi, but this handler reads
		// item.GetID(), so it relies on item already being assigned below.
		setRightOnClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(CMSignInfoFragment.this.getActivity(), CaptureActivity.class);

				Bundle bd = new Bundle();
				bd.putInt("mode", 0);
				bd.putString("id", item.GetID());
				intent.putExtras(bd);
				((BaseActivity)(CMSignInfoFragment.this.getActivity())).setmFragListener(CMSignInfoFragment.this);

				((BaseActivity)CMSignInfoFragment.this.getActivity()).startActivityForResult(intent, SCAN_CODE);
			}
		});
		
		// In mode 0 the shared item may still be null, and that falls through to loading by id.
		if (mode == 0)
		{
			item = CMGlobal.getInstance().mTrainUIData.signinItem;
		}
		
		// A new item gets listeners and a request only when an id was passed; otherwise nothing is
		// loaded.
		if (item == null)
		{
			item = new TTrainSignInItem();
			
			String id = getArguments().getString("id");
			if (id == null || id.length() == 0){
				
			}else{
				item.SetID(id);
				item.SetListener(this, this);
				loadTrainInfo();
			}
		}
		else
		{
			// An item that is already loaded is drawn at once, and its listeners now point here so
			// that sign-in results reach this page.
			item.SetListener(this, this);
			updateUi();
		}
	}
	
	@Override
	public void onDestroyView() {
		if (item != null)
		{
			// Detaching the listeners stops later callbacks from reaching this fragment after its
			// views are gone.
			item.SetListener(null, null);
		}
		super.onDestroyView();
	}
	
	private void loadTrainInfo()
	{
		// The wait spinner is shown only when RequestInfo reports that a request actually started;
		// OnUpdateDataFinish cancels it.
		if (item.RequestInfo())
		{
			startWait();
		}
	}
	
	private void updateUi()
	{
		content.setVisibility(View.VISIBLE);
		
		setRightNaviImg(R.drawable.top_button_scan);
		textTitle.setText(item.GetTitle());
		textSignTime.setText(item.GetTime());
		textSignAddr.setText(item.GetAddress());
		textSignTrainName.setText(item.GetTrainName());
		
		// Only a non-empty train id turns the train name into a blue link that opens that
		// training's tab page.
		if (item.GetTrainID() == null || item.GetTrainID().length() == 0)
		{
			
		}
		else
		{
			textSignTrainName.setTextColor(getResources().getColor(R.color.trainarr_blue));
			textSignTrainName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Bundle bundle = new Bundle();
					bundle.putBoolean("from_chat", false);
					bundle.putString("trainId", item.GetTrainID());
					bundle.putString("title", item.GetTrainName());
					
					CMMyTrainTabFragment fragment = CMMyTrainTabFragment.newInstance();						
					fragment.setArguments(bundle);			
					
					((BaseActivity)getActivity()).PushFragmentToDetails(fragment);					
				}
			});
		}
		
		// The flag picks one of three states: "nosignin" offers sign-in, "signin" shows success
		// and the user's sign-in time, and any other value shows the ended message.
		if (item.GetFlag().equals("nosignin"))
		{
			textMySignTime.setVisibility(View.GONE);
			int signMode = item.GetMode();
			// The sign-in count text is shrunk to the small text size across its whole length,
			// then appended after the action label, for example the sign-in label, a space, then
			// the count.
			SpannableStringBuilder twoStyle = new SpannableStringBuilder(getString(R.string.train_signin_num, item.GetSignInNum()));
			twoStyle.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelOffset(R.dimen.text_small_less)), 0, twoStyle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			// Sign mode 0 allows signing in with the button. Any other mode disables the button,
			// adds a QR icon and shows the scan-only prompt.
			if (signMode == 0)
			{
				SpannableStringBuilder oneStyle = new SpannableStringBuilder(getString(R.string.signin) + " ");

				btnSignIn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Coordinates come from CMSignListFragment's static fields and are turned
						// into strings by concatenating them with "".
						if (item.SignInTrain("" + CMSignListFragment.latitude, "" + CMSignListFragment.longitude))
						{
							startWait();
						}
					}
				});
				
				textMsg.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				
				oneStyle.append(twoStyle);
				textMsg.setText(oneStyle);
				textMsg.setTextColor(getResources().getColor(R.color.color_text_white));
				btnSignIn.setEnabled(true);
				
				only_scan_prompt.setVisibility(View.GONE);
			}
			else
			{
				SpannableStringBuilder oneStyle = new SpannableStringBuilder(getString(R.string.train_signin_onlyscan) + " ");
				
				textMsg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.top_but_qrode_fg, 0, 0, 0);
				
				btnSignIn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(CMSignInfoFragment.this.getActivity(), CaptureActivity.class);

						Bundle bd = new Bundle();
						bd.putInt("mode", 0);
						bd.putString("id", item.GetID());
						intent.putExtras(bd);

						((BaseActivity)(CMSignInfoFragment.this.getActivity())).setmFragListener(CMSignInfoFragment.this);
						((BaseActivity)CMSignInfoFragment.this.getActivity()).startActivityForResult(intent, SCAN_CODE);
					}
				});
				
				oneStyle.append(twoStyle);
				textMsg.setText(oneStyle);
				textMsg.setTextColor(getResources().getColor(R.color.color_text_light));
				btnSignIn.setEnabled(false);
				
				only_scan_prompt.setVisibility(View.VISIBLE);
			}
		}
		else if (item.GetFlag().equals("signin"))
		{
			// The user has already signed in, so the button is disabled and the success message is
			// shown.
			only_scan_prompt.setVisibility(View.GONE);
			btnSignIn.setEnabled(false);
			textMsg.setTextColor(getResources().getColor(R.color.color_text_success));
			textMsg.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_success, 0, 0, 0);
			textMsg.setText(R.string.train_signin_success);
			
			textMySignTime.setVisibility(View.VISIBLE);
			textMySignTime.setText(getString(R.string.train_signin_time) + item.GetSignInTime());
		}
		else
		{
			// The ended state also disables the button and clears any icon left over from an
			// earlier draw.
			only_scan_prompt.setVisibility(View.GONE);
			btnSignIn.setEnabled(false);
			textMsg.setTextColor(getResources().getColor(R.color.color_text_light));
			textMsg.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			textMsg.setText(R.string.train_signin_end);
		}
		
	}
	
	@Override
	public void OnRequestFinish(int Result) {

		// Callbacks can arrive after the view is destroyed, and returning here keeps them from
		// touching views that no longer exist.
		if (getView() == null) return;
		
		cancelWait();

		// On success, RESULT_OK with the original index tells the caller to refresh that entry,
		// and the reload redraws this page in its signed-in state.
		if (Result == 0)
		{
			Toast.makeText(getActivity(), getString(R.string.train_signin_success), Toast.LENGTH_SHORT).show();
			
			Intent intent = new Intent();
			intent.putExtra("index", getArguments().getInt("index"));
			((BaseActivity)getActivity()).setResult(Activity.RESULT_OK, intent);
			loadTrainInfo();
		}
		else
		{
			// Known server codes map to specific messages; for example, -14 shows the repeat
			// sign-in text, and any unlisted code falls back to the network error text.
			if (Result == -30)
			{
				toastStr = getString(R.string.train_signin_nostart);
			}
			else if (Result == -31)
			{
				toastStr = getString(R.string.train_signin_end);
			}
			else if (Result == -32)
			{
				toastStr = getString(R.string.train_signin_cancel);
			}
			else if (Result == -33)
			{
				toastStr = getString(R.string.train_not_belong);
			}
			else if (Result == -26)
			{
				toastStr = getString(R.string.train_not_exist);
			}
			else if (Result == -14)
			{
				toastStr = getString(R.string.train_signin_repet);
			}
			else
			{
				toastStr = getString(R.string.networkerr);
			}
			Toast.makeText(getActivity(), toastStr, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void OnUpdateDataProgress(int nPercent) {
		
	}

	@Override
	public void OnUpdateDataFinish(int Result) {
		
		if (getView() == null) return;
		
		cancelWait();

		// Result 0 redraws the page. Codes 4, -33 and -26 set the not-exist text, and
		// showCallbackMsg is then called for every result, including success.
		if (Result == 0)
		{
			updateUi();
		}
		else if (Result == 4 || Result == -33 || Result == -26)
		{
			toastStr = getString(R.string.train_not_exist);
		}
		
		showCallbackMsg(Result);
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Intent data) {

		// The prompt is hidden because a scan has just completed.
		if (requestCode == SCAN_CODE && resultCode == Activity.RESULT_OK){
			
			only_scan_prompt.setVisibility(View.GONE);
			
			String id = data.getStringExtra("signId");
			// Scanning the sign-in already on screen reloads it in place and reports this page's
			// index to the caller.
			if (item.GetID().equals(id)){
				Intent intent = new Intent();
				intent.putExtra("index", getArguments().getInt("index"));
				((BaseActivity)getActivity()).setResult(Activity.RESULT_OK, intent);
				item.SetListener(this, this);
				loadTrainInfo();
			}else{
				// A different sign-in was scanned: open it in a new page
				Intent intent = new Intent();
				// Index -2 tells the caller that the scan was for a sign-in other than the one it
				// opened.
				intent.putExtra("index", -2);
				((BaseActivity)getActivity()).setResult(Activity.RESULT_OK, intent);
				// Mode 1 makes the new page skip the shared CMGlobal item and load the scanned id,
				// and index -1 marks that page as not tied to a list entry.
				CMSignInfoFragment f = newInstance(id,1,-1);
				((BaseActivity)getActivity()).PushFragmentToDetails(f);
			}
		}
	}
}
