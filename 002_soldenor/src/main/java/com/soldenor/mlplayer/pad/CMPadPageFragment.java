package com.soldenor.mlplayer.pad;

import android.view.View;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.PageFragment;

/**
 * A page of the IM centre's pager (CMMicroBlogFragment): the page has no title bar of its own, so
 * the buttons it sets when selected (reload, search, write) go to the IM centre's title bar.
 * Elsewhere (a page shown on its own or inside another screen) they stay the page's own.
 */
public class CMPadPageFragment extends PageFragment {
	public CMPadPageFragment(BaseFragment parent) {
		super(parent);
	}

	private BaseFragment Bar() {
		return mParent instanceof CMMicroBlogFragment ? mParent : null;
	}

	@Override
	public void setLeftNaviImg(int resId) {
		if (Bar() != null) Bar().setLeftNaviImg(resId); else super.setLeftNaviImg(resId);
	}

	@Override
	public void setLeftOnClick(View.OnClickListener l) {
		if (Bar() != null) Bar().setLeftOnClick(l); else super.setLeftOnClick(l);
	}

	@Override
	public void setRightNaviImg(int resId) {
		if (Bar() != null) Bar().setRightNaviImg(resId); else super.setRightNaviImg(resId);
	}

	@Override
	public void setRightOnClick(View.OnClickListener l) {
		if (Bar() != null) Bar().setRightOnClick(l); else super.setRightOnClick(l);
	}

	@Override
	public void setRightNaviNone() {
		if (Bar() != null) Bar().setRightNaviNone(); else super.setRightNaviNone();
	}
}
