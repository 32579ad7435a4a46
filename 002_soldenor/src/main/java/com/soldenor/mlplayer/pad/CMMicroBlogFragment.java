/*
 * Hosts six pages in a swipeable pager with a radio tab bar above it, and keeps the selected tab
 * and the shown page in step in both directions. MyAdapter creates pages on first request and
 * keeps them in its list, so each position gets one fragment for the adapter's lifetime. A tab
 * click maps the tab's category type to a page; a page swipe maps the page back to its tab and
 * clicks that tab in code. The chosen tab index and type are saved in CMGlobal's browser UI data,
 * and onCreate restores the index from there.
 */
package com.soldenor.mlplayer.pad;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.zydx.R;

import java.util.ArrayList;

public class CMMicroBlogFragment extends BaseFragment implements ViewPager.OnPageChangeListener
{

	private RadioGroup	rbgTab=null;
	private ViewPagerCustom	mViewPager=null;
	/**
	 * A tab index, not a page index. It starts from the value saved in CMGlobal, and once the
	 * adapter is set it selects tab child mCurCheckPosition*2.
	 */
	private int			mCurCheckPosition=-1;
	/**
	 * Set only through newInstance. onActivityCreated and both tab handlers read its title and
	 * child items, so an instance created any other way has it null.
	 */
	private CMCategoryItem	mItem=null;
	private String		mType=null;

	/**
	 * Page positions in the pager. Tab indices follow the order of mItem's child items and can
	 * differ from these.
	 */
	private static final int POS_MAIN	= 0;
	private static final int POS_MY		= 1;
	private static final int POS_PRIVATE= 2;
	private static final int POS_GROUP	= 3;
	private static final int POS_REM	= 4;
	private static final int POS_FRIEND	= 5;

	private MyAdapter		mAdapter=null;


	static CMMicroBlogFragment newInstance(CMCategoryItem pItem)
	{
		CMMicroBlogFragment f = new CMMicroBlogFragment();

		f.mItem = pItem;

		return f;
	}


	private class MyAdapter extends FragmentPagerAdapter
	{
		private ArrayList<Fragment> mFragments=new ArrayList<Fragment>();

		public MyAdapter(FragmentManager fm)
		{
			super(fm);
		}


		private Fragment newItem(int position)
		{
			Fragment fg = null;

			switch (position)
			{
				// 主动态
				case POS_MAIN:
					// The number passed to CMMicroBlogListFragment is not the page position: page
					// 1 passes 2 and page 2 passes 1.
					fg = CMMicroBlogListFragment.newInstance(CMMicroBlogFragment.this, 0);
					break;

				// 我-发布者
				case POS_MY:
					fg = CMMicroBlogListFragment.newInstance(CMMicroBlogFragment.this, 2);
					break;

				// 私信
				case POS_PRIVATE:
					fg = CMMicroBlogListFragment.newInstance(CMMicroBlogFragment.this, 1);
					break;

				// 圈子
				case POS_GROUP:
					fg = CMGroupFragment.newInstance(CMMicroBlogFragment.this);
					break;

				case POS_REM:
					fg = CMFriendRequestFragment.newInstance(CMMicroBlogFragment.this);
					break;

				case POS_FRIEND:
					fg = CMFriendFragment.newInstance(CMMicroBlogFragment.this);
					break;
			}

			return fg;
		}


		@Override
		public Fragment getItem(int position)
		{
			Fragment f;

			// Returns the stored fragment when there is one. Otherwise the list is padded with
			// nulls so set() stays in range; for example, an empty list asked for position 3 grows
			// to four nulls, and slot 3 gets the new fragment.
			if (mFragments.size() > position)
			{
				f = mFragments.get(position);
				if (f != null)
					return f;
			}

			while (mFragments.size() <= position)
				mFragments.add(null);

			f = newItem(position);

			mFragments.set(position, f);

			return f;
		}


		@Override
		public int getCount()
		{
			// Fixed at six, matching POS_MAIN through POS_FRIEND; newItem returns null for any
			// other position.
			return 6;
		}
	}


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		// Uses the activity's fragment manager, so the pages are added there rather than as
		// children of this fragment.
		mAdapter = new MyAdapter(getActivity().getSupportFragmentManager());

		mCurCheckPosition = CMGlobal.getInstance().mBrowserUIData.nIMPos;
    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.browser, container, false);

		return v;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Requires mItem, so this fragment must come from newInstance.
		String sTitle = mItem.GetTitle();

        sTitle += getString(R.string.center);

		setTitle(sTitle);

		rbgTab = (RadioGroup)getView().findViewById(R.id.tab_bar);
		rbgTab.setOnCheckedChangeListener(mTabBarCheckedChangeListener);
		rbgTab.setVisibility(View.VISIBLE);

		mViewPager = (ViewPagerCustom)getView().findViewById(R.id.contentBrowser);
		mViewPager.setOnPageChangeListener(this);

		// The adapter is attached in onPostExecute, on the main thread after this callback
		// returns. The false run in onDestroyView detaches it the same way, unless this screen has
		// gone with its activity, whose fragments (the pages too) went with it.
		new setAdapterTask().execute(true);
	}


	@Override
	public void onDestroyView()
	{
		new setAdapterTask().execute(false);

		super.onDestroyView();
	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}


	@Override
	public void onPageScrollStateChanged(int state)
	{
	}


	@Override
	public void onPageSelected(int position)
	{
		int old = rbgTab.getDescendantFocusability();
		rbgTab.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// Radio buttons sit at even child indices, so tab n is child 2n. The tab whose category
		// type maps to this page is clicked. Descendant focus is blocked during the programmatic
		// click and restored afterwards.
		int tab = position;
		// If no tab's type maps to this page, the page index itself is used as the tab index.
		for (int i = 0; i * 2 < rbgTab.getChildCount(); i++)
		{
			CMCategoryItem pItem = mItem.GetChildItem(i);
			if (pItem != null && pageOfType(pItem.GetType()) == position)
			{
				tab = i;
				break;
			}
		}
		rbgTab.getChildAt(tab * 2).performClick();
		rbgTab.setDescendantFocusability(old);
	}


	private static int pageOfType(String sType)
	{
		if ("im_main".equalsIgnoreCase(sType)) return POS_MAIN;
		if ("im_my".equalsIgnoreCase(sType)) return POS_MY;
		if ("im_private".equalsIgnoreCase(sType)) return POS_PRIVATE;
		if ("im_group".equalsIgnoreCase(sType)) return POS_GROUP;
		if ("im_rem".equalsIgnoreCase(sType)) return POS_REM;
		if ("im_friend".equalsIgnoreCase(sType)) return POS_FRIEND;
		// -1 never equals a page position, so an unknown type never matches in onPageSelected.
		return -1;
	}


	private class setAdapterTask extends AsyncTask<Boolean,Void,Boolean>
	{
		@Override
		protected Boolean doInBackground(Boolean... params)
		{
			// Only passes the flag through. Any call that does not pass exactly one flag yields
			// false, which takes the detach path.
			if (params.length != 1)
				return false;
			return params[0];
		}


		@Override
		protected void onPostExecute(Boolean result)
		{
			if (result)
			{
				mViewPager.setAdapter(mAdapter);

				int old = rbgTab.getDescendantFocusability();
				rbgTab.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
				// Clicking the saved tab fires the check-change listener, which moves the pager to
				// that tab's page. For example, a saved index of 2 clicks child 4.
				rbgTab.getChildAt(mCurCheckPosition * 2).performClick();
				rbgTab.setDescendantFocusability(old);
			}
			else if (getActivity() != null)
				mViewPager.setAdapter(null);
		}
	}


	private RadioGroup.OnCheckedChangeListener mTabBarCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			((BaseActivity)getActivity()).PopFragments();

			int index = 0;
			// Radio buttons sit at even child indices, so only those are checked, and index/2
			// gives the tab number; the button at child 4 is tab 2.
			for (index = 0; index < group.getChildCount(); index += 2)
			{
				RadioButton rb = (RadioButton)group.getChildAt(index);

				if (rb.isChecked())
					break;
			}

			PageFragment pFragment;
			CMCategoryItem pItem = mItem.GetChildItem(index / 2);
			if (pItem != null)
			{
				mType = pItem.GetType();

				// Uses the same type-to-page mapping as pageOfType. An unknown type leaves the
				// page unchanged but still records the tab.
				if (mType.equalsIgnoreCase("im_main"))
					mViewPager.setCurrentItem(0);
				else if (mType.equalsIgnoreCase("im_my"))
					mViewPager.setCurrentItem(1);
				else if (mType.equalsIgnoreCase("im_private"))
					mViewPager.setCurrentItem(2);
				else if (mType.equalsIgnoreCase("im_rem"))
					mViewPager.setCurrentItem(4);
				else if (mType.equalsIgnoreCase("im_group"))
					mViewPager.setCurrentItem(3);
				else if (mType.equalsIgnoreCase("im_friend"))
					mViewPager.setCurrentItem(5);

				mCurCheckPosition = index / 2;

				pFragment = (PageFragment)mAdapter.getItem(mCurCheckPosition);

				// Saves the tab index and type, so a new instance of this screen reopens on the
				// same tab through onCreate.
				CMGlobal.getInstance().mBrowserUIData.nIMPos = mCurCheckPosition;
				CMGlobal.getInstance().mBrowserUIData.sIMFlag = mType;
			}
		}
	};
}
