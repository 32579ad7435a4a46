package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.zydx.R;

/**
 * The search box: the key typed (sent with the keyboard's action key) opens the results in
 * CMSearchListFragment. The mode says what is searched: 1 courses, 2 news (the current
 * channel), 3 questions, 4 trainings (CMSearchListFragment's types).
 */
public class CMSearchFragment extends BaseFragment {
	private EditText mEditKey;

	public static CMSearchFragment newInstance(int mode) {
		CMSearchFragment f = new CMSearchFragment();
		f.setArguments(modeArgs(mode));
		return f;
	}

	static Bundle modeArgs(int mode) {
		Bundle bd = new Bundle();
		bd.putInt("mode", mode);
		return bd;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.search, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.search);
		setLeftBack();
		setRightNaviNone();
		hide(R.id.contentViewPagerSearch);
		hide(R.id.listSearch);
		View linear = getView().findViewById(R.id.searchLinear);
		if (linear != null) {
			linear.setVisibility(View.VISIBLE);
		}
		mEditKey = (EditText) getView().findViewById(R.id.EditSearch);
		mEditKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return search(mEditKey.getText().toString().trim());
			}
		});
	}

	private void hide(int id) {
		View v = getView().findViewById(id);
		if (v != null) {
			v.setVisibility(View.GONE);
		}
	}

	/** Opens the results for key; an empty key only tells the user. */
	boolean search(String key) {
		if (key.length() == 0) {
			Toast.makeText(getActivity(), getString(R.string.search_empty), Toast.LENGTH_SHORT).show();
			return false;
		}
		CMGlobal.HideIME(getActivity(), mEditKey);
		int mode = getArguments() == null ? CMSearchListFragment.TYPE_NEWS : getArguments().getInt("mode");
		((BaseActivity) getActivity()).PushFragmentToDetails(CMSearchListFragment.newInstance(mode, key, ""));
		return true;
	}
}
