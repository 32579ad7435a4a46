package com.soldenor.mlplayer;

import android.view.View;

import com.soldenor.mlplayer.pad.CMMicroBlogFragment;

/**
 * A page of a pager (or a screen of its own). onSelected() is called once the page shows and its
 * view exists: when it becomes the pager's current page (the adapter sets the user-visible hint),
 * or, if that happened before its view was ready, when it resumes; a page shown outside a pager
 * gets it on its first resume. A page of the IM centre (CMMicroBlogFragment) has no title bar of its
 * own, so the buttons it sets (reload, search, write) go to the IM centre's title bar.
 */
public class PageFragment extends BaseFragment {
	/** The screen holding this page, if any. */
	protected BaseFragment mParent;
	private boolean mSelectPending = true;

	public PageFragment() {
	}

	public PageFragment(BaseFragment parent) {
		mParent = parent;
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

	/** This page has become the one shown. */
	protected void onSelected() {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (!isVisibleToUser) {
			return;
		}
		if (isResumed() && getView() != null) {
			mSelectPending = false;
			onSelected();
		} else {
			mSelectPending = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mSelectPending && getUserVisibleHint() && getView() != null) {
			mSelectPending = false;
			onSelected();
		}
	}
}
