package com.soldenor.mlplayer;

/**
 * A page of a pager (or a screen of its own). onSelected() is called once the page shows and its
 * view exists: when it becomes the pager's current page (the adapter sets the user-visible hint),
 * or, if that happened before its view was ready, when it resumes; a page shown outside a pager
 * gets it on its first resume.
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
