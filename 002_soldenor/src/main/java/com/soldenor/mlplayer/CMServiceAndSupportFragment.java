package com.soldenor.mlplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldenor.zydx.R;

/**
 * Service and support: how to reach the service (the layout's texts). It may be shown before
 * login (DetailActivity and DialogActivity let it through).
 */
public class CMServiceAndSupportFragment extends BaseFragment {

	public static CMServiceAndSupportFragment newInstance() {
		return new CMServiceAndSupportFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.servicesuport, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTitle(R.string.servicesupport);
		setLeftBack();
		setRightNaviNone();
	}
}
