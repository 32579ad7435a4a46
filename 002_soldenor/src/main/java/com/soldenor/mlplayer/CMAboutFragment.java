/*
 * Shows the about screen: once its activity exists it sets the title and back button, hides the
 * right button, and writes the app name followed by the installed version name into R.id.about
 * when that view is a TextView.
 */
package com.soldenor.mlplayer;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldenor.zydx.R;

/**
 * About the app: its name and version (in R.id.about), beside the layout's fixed texts.
 */
public class CMAboutFragment extends BaseFragment {

	public static CMAboutFragment newInstance() {
		return new CMAboutFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.about, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.about);
		setLeftBack();
		setRightNaviNone();
		// getView() is not null here, since onCreateView already returned the inflated layout.
		View v = getView().findViewById(R.id.about);
		if (v instanceof TextView) {
			// Stays empty if the package lookup fails, so the text is then the app name and a
			// trailing space.
			String version = "";
			try {
				version = getActivity().getPackageManager()
						.getPackageInfo(getActivity().getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
			((TextView) v).setText(getString(R.string.app_name) + " " + (version == null ? "" : version));
		}
	}
}
