package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldenor.zydx.R;

/**
 * The library tab's page. Showing it makes CMMainUI open the e-book library app (or install it);
 * the page itself only names the library.
 */
public class CMLibraryFragment extends BaseFragment {

	public static CMLibraryFragment newInstance() {
		return new CMLibraryFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.library_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.zydxlibrary);
		setRightNaviNone();
		if (getActivity() instanceof CMMainUI) {
			setLeftNaviImg(R.drawable.top_button_menu);
			setLeftOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CMMainUI) getActivity()).toggleLeftView();
				}
			});
		} else {
			setLeftBack();
		}
	}
}
