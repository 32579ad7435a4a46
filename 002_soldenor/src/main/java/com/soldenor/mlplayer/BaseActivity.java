package com.soldenor.mlplayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.soldenor.mlplayer.phone.DetailActivity;
import com.soldenor.mlplayer.phone.DialogActivity;
import com.soldenor.zydx.R;

/**
 * Base of the app's activities. It registers itself with CMGlobal while it lives (KickOut shows
 * its dialog on the newest one), opens fragments as screens of their own (DetailActivity,
 * DialogActivity: the fragment waits in CMGlobal.mDetailFragment, the extra "hash" names it),
 * stacks fragments over the current screen (PushFragmentTo) and routes activity results to the
 * OnFragmentResultListener that asked for them. setTitle and setLeftBack work on the title bar
 * (R.id.titletext, R.id.leftbutton) of the activity's layout.
 */
public class BaseActivity extends FragmentActivity {

	/** Told the result of a screen started for a result. */
	public interface OnFragmentResultListener {
		void onFragmentResult(int requestCode, int resultCode, Intent data);
	}

	private final SparseArray<OnFragmentResultListener> mResultListeners = new SparseArray<OnFragmentResultListener>();
	private OnFragmentResultListener mFragListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CMGlobal.getInstance().AddCurContext(this);
	}

	@Override
	protected void onDestroy() {
		CMGlobal.getInstance().DelCurContext(this);
		super.onDestroy();
	}

	/** Shows fragment as a screen of its own (DetailActivity). */
	public void PushFragmentToDetails(BaseFragment fragment) {
		startActivity(fragmentIntent(DetailActivity.class, fragment));
	}

	/** Closes the fragments stacked over this screen, then opens fragment as a screen of its own. */
	public void PushFragmentToDetailsWithPopAll(BaseFragment fragment) {
		PopFragments();
		PushFragmentToDetails(fragment);
	}

	/**
	 * Stacks fragment over this screen (the content frame R.id.content in CMMainUI, else the
	 * window's content); back, or the fragment's finish(), takes it away. tag is the fragment's
	 * tag (may be null); transit a FragmentTransaction transition (0: none).
	 */
	public void PushFragmentTo(BaseFragment fragment, String tag, int transit) {
		int container = (this instanceof CMMainUI) ? R.id.content : android.R.id.content;
		FragmentManager fm = getSupportFragmentManager();
		fragment.mBackStackName = "push:" + fragment.hashCode();
		fm.beginTransaction().setTransition(transit).add(container, fragment, tag)
				.addToBackStack(fragment.mBackStackName).commitAllowingStateLoss();
		try {
			// callers use the fragment right away
			fm.executePendingTransactions();
		} catch (IllegalStateException e) {
			// called while the fragment manager runs a transaction: it follows right after
		}
	}

	/** Closes every fragment stacked over this screen (after the current message). */
	public void PopFragments() {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	/** Closes the top fragment stacked over this screen, or the screen when none is stacked. */
	public void PopOneFragment() {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		} else {
			finish();
		}
	}

	/** Shows fragment as a dialog screen (DialogActivity). */
	public void ShowDialogFragment(BaseFragment fragment) {
		startActivity(fragmentIntent(DialogActivity.class, fragment));
	}

	/** Shows fragment as a dialog screen; its result (setFragmentResult) reaches l. */
	public void startDialogFragmentForResult(BaseFragment fragment, int requestCode,
			OnFragmentResultListener l) {
		mResultListeners.put(requestCode, l);
		startActivityForResult(fragmentIntent(DialogActivity.class, fragment), requestCode);
	}

	/** Starts intent for a result that reaches l. */
	public void startFragmentForResult(Intent intent, int requestCode, OnFragmentResultListener l) {
		mResultListeners.put(requestCode, l);
		startActivityForResult(intent, requestCode);
	}

	/** Gets the result of the next activity started for a result without a listener of its own. */
	public void setmFragListener(OnFragmentResultListener l) {
		mFragListener = l;
	}

	/** The result this screen gives its opener when it closes. */
	public void setFragmentResult(int resultCode) {
		setResult(resultCode);
	}

	public void setFragmentResult(int resultCode, Intent data) {
		setResult(resultCode, data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		OnFragmentResultListener l = mResultListeners.get(requestCode);
		if (l != null) {
			mResultListeners.remove(requestCode);
		} else {
			l = mFragListener;
			mFragListener = null;
		}
		if (l != null) {
			l.onFragmentResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		View v = findViewById(R.id.titletext);
		if (v instanceof TextView) {
			((TextView) v).setText(title);
		}
	}

	/** Shows the title bar's back button, which closes this screen. */
	public void setLeftBack() {
		View v = findViewById(R.id.leftbutton);
		if (v != null) {
			BaseFragment.setPicture(v, R.drawable.top_button_back);
			v.setVisibility(View.VISIBLE);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	private Intent fragmentIntent(Class<?> host, BaseFragment fragment) {
		CMGlobal.getInstance().mDetailFragment = fragment;
		Intent intent = new Intent(this, host);
		intent.putExtra("hash", fragment.hashCode());
		intent.putExtra(DialogActivity.NAME, fragment.getClass().getName());
		return intent;
	}
}
