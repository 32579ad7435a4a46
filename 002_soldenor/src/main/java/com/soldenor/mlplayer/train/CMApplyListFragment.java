/*
 * Shows training-application records in three swipeable tabs, each a page that fills a
 * pull-to-refresh list from its own CMTrainList, loaded by a flag string. The outer fragment sets
 * the title and navigation, then binds MyAdapter and the tab strip to the pager. Each page sets
 * CMApplyAdapter as the list's listener, so pull-to-refresh calls GetList(flag) and pull-up calls
 * RequestMore(). The list reports back through OnUpdateDataFinish, which stops the list's
 * indicators and redraws. Tapping a row may open a detail dialog, and a returned "index" removes
 * that row from the list.
 */
package com.soldenor.mlplayer.train;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMGlobal;
import com.soldenor.mlplayer.CMMainUI;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.business.CMTrainList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TTrainItemList;
import com.soldenor.mlplayer.ui.PagerSlidingTabStrip;
import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.maxwin.view.XListView;

public class CMApplyListFragment extends BaseFragment {

    /**
     * Index i of TABS pairs with index i of TITLES: the TABS string becomes the page's flag and
     * the TITLES string its tab label. getCount uses TABS.length while getPageTitle reads titles
     * built from TITLES, so the two arrays must stay the same length.
     */
    public static final String[] TABS = {"train_noapply", "train_apply", "train_over"};
    public static final int[] TITLES = {R.string.unapply, R.string.applied, R.string.applyover};

    private PagerSlidingTabStrip rbgTab = null;
    private ViewPagerCustom mViewPager = null;
    private MyAdapter mAdapter = null;
    /**
     * Page the pager opens on; it starts at 0, the first tab, and is not changed anywhere in this
     * class.
     */
    private int mCurCheckPosition = 0;

    public static CMApplyListFragment newInstance(Bundle bd) {
        CMApplyListFragment f = new CMApplyListFragment();
        f.setArguments(bd);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.examcenter, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        mAdapter = new MyAdapter(getChildFragmentManager(), getActivity());

        String mTitle = null;
        if (getArguments() != null) {
            mTitle = getArguments().getString("title");
        }
        // A missing or empty "title" argument falls back to the default string, so a blank title
        // is never shown.
        if (mTitle != null && !(mTitle.length() == 0)) {
            setTitle(mTitle);
        } else {
            setTitle(getString(R.string.my_train_apply));
        }

        // Inside the main UI there is no left button; any other host activity gets a back button.
        if (getActivity() instanceof CMMainUI) {
            setLeftNavNone();
        } else {
            setLeftBack();
        }

        rbgTab = (PagerSlidingTabStrip) getView().findViewById(R.id.tab_bar);
        mViewPager = (ViewPagerCustom) getView().findViewById(R.id.contentViewPagerExam);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mCurCheckPosition);

        // The adapter is set on the pager first, so the tab strip can read the page count and
        // titles when it attaches.
        rbgTab.setViewPager(mViewPager);

        rbgTab.setIndicatorColor(getResources().getColor(R.color.radio_text_checked));
    }

    /**
     * One tab page. Its list data lives in mApplyList, which is kept across view re-creation,
     * while the view fields are rebuilt in onActivityCreated and cleared in onDestroyView.
     */
    public static class CMApplyListInnerFragment extends PageFragment implements IMCommon.IMUpdateDataListener, AdapterView.OnItemClickListener, BaseActivity.OnFragmentResultListener {
        public static final int REUQEST_TO_INFO = 1;

        private XListView mListView = null;
        private String mFlag = null;
        private CMTrainList mApplyList = null;
        private CMApplyAdapter mApplyAdapter = null;
        /**
         * Records a tab selection that arrived before the view and adapter existed, so
         * onActivityCreated can run the deferred refresh once.
         */
        private boolean mNeedLoad = false;

        public CMApplyListInnerFragment() {

        }

        public static CMApplyListInnerFragment newInstance(String flag) {
            CMApplyListInnerFragment f = new CMApplyListInnerFragment();
            Bundle b = new Bundle();
            b.putString("flag", flag);
            f.setArguments(b);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.xlist, container, false);

            return v;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            Bundle bd = getArguments();
            if (bd != null) {
                mFlag = bd.getString("flag");
            }
            // With no "flag" argument the page falls back to "noapply", and that string is what
            // onRefresh passes to GetList.
            if (mFlag == null) {
                mFlag = "noapply";
            }

            // The list is created only once, so rows survive view re-creation. The listener and a
            // new adapter are bound again on every call, because the old view was torn down.
            if (mApplyList == null) {
                mApplyList = new CMTrainList();
            }

            mApplyList.SetListener(this);
            mListView = (XListView) getView().findViewById(R.id.list);
            mApplyAdapter = new CMApplyAdapter(getActivity(), mApplyList, mFlag);
            mListView.setAdapter(mApplyAdapter);
            mListView.setPullLoadEnable(true);
            mListView.setPullRefreshEnable(true);
            mListView.setXListViewListener(mApplyAdapter);
            // The empty layout shows in place of the list while the adapter has no rows.
            mListView.setEmptyView(getEmptyLayout(1));
            mListView.setOnItemClickListener(this);
            if (mNeedLoad) {
                mNeedLoad = false;
                // Posted to the view's queue so the refresh header appears after the view is
                // attached and laid out, not during creation.
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListView != null) {
                            mListView.showHeadViewForRefresh();
                        }
                    }
                });
            }
        }

        @Override
        public void onDestroyView() {
            // Cancelling the pending request means no finish callback targets a torn-down view.
            // Nulling mListView makes any refresh runnable still queued skip its work.
            if (mApplyList != null) {
                mApplyList.Cancel();
            }
            if (mListView != null) {
                mListView.setAdapter(null);
                mListView = null;
            }
            super.onDestroyView();
        }

        @Override
        protected void onSelected() {
            // A page selected before its view exists only sets the flag, and onActivityCreated
            // then runs the refresh. Otherwise the refresh header is shown right away on the next
            // pass of the view's queue.
            if (getView() == null || mApplyAdapter == null) {
                mNeedLoad = true;
            } else {
                mNeedLoad = false;
                getView().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListView != null) {
                            mListView.showHeadViewForRefresh();
                        }
                    }
                });
            }
        }


        @Override
        public void OnUpdateDataProgress(int nPercent) {

        }

        @Override
        public void OnUpdateDataFinish(int Result) {
            // A callback that arrives after the view is gone is ignored, because mListView and the
            // adapter are no longer usable then.
            if (getView() != null) {
                mListView.stopLoadMore();
                mListView.stopRefresh();
                mApplyAdapter.notifyDataSetChanged();
                mListView.setDividerHeight(1);
                showCallbackMsg(Result);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list's own adapter is read because ListView positions count any header rows. A
            // tap that maps to no data row yields null and is skipped.
            TTrainItemList item = (TTrainItemList) mListView.getAdapter().getItem(position);
            if (item != null) {
                // The chosen item is stored globally before the detail screen opens.
                CMGlobal.getInstance().mTrainUIData.applyItem = item;
                if (isNumeric(item.GetState())) { //判断是否为整数
                    int innerState = Integer.parseInt(item.GetState());
                    // Only numeric states other than 3, 4 and 5 open the detail. For example,
                    // state "2" opens it, while "4" or a non-numeric state does nothing beyond
                    // storing the item above.
                    if (!(innerState == 3 || innerState == 4 || innerState == 5)) {
                        BaseFragment f = CMTrainApplyDetailFragment.newInstance();
                        Bundle args = new Bundle();
                        args.putString("trainId", item.GetID());
                        args.putString("title", item.GetTitle());
                        args.putString("state", item.GetState());
                        args.putString("flag", item.GetFlag());
                        // id comes from getItemId, which returns the row's index in mApplyList,
                        // not the tap position that includes headers. onFragmentResult later uses
                        // an index from the dialog's result to remove that row.
                        args.putInt("position", (int) id);
                        args.putString("roomid", item.GetRoomid());
                        args.putString("roomjid", item.GetRoomJid());
                        args.putString("roompwd", item.GetRoompwd());
                        f.setArguments(args);
                        ((BaseActivity) getActivity()).startDialogFragmentForResult(f, REUQEST_TO_INFO, this);
                    }
                }
            }

        }

        @Override
        public void onFragmentResult(int requestCode, int resultCode, Intent data) {
            // No result data, or an "index" of -1, leaves the list unchanged. Any other index
            // removes that entry and redraws the list.
            if (requestCode == REUQEST_TO_INFO) {
                int index = -1;
                if (data != null) {
                    index = data.getIntExtra("index", -1);
                }
                if (index != -1) {
                    mApplyList.RemoveSignUpSuccessTrain(index);
                    mApplyAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * 左右滑动viewpager的adapter
     *
     */
    public static class MyAdapter extends FragmentPagerAdapter {
        /**
         * Pages created so far, indexed by position. Null entries pad the list when a higher
         * position is requested first.
         */
        private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
        private ArrayList<String> mTitles = new ArrayList<String>();

        /**
         * Tab titles are resolved from resources once, in TITLES order, so getPageTitle(i) matches
         * TABS[i].
         */
        public MyAdapter(FragmentManager fm, Context cxt) {
            super(fm);
            int count = TITLES.length;
            for (int i = 0; i < count; ++i) {
                mTitles.add(cxt.getString(TITLES[i]));
            }
        }

        private Fragment newItem(int position) {
            Fragment fg = CMApplyListInnerFragment.newInstance(TABS[position]);
            return fg;
        }

        /**
         * Returns the cached page or creates one. For example, asking for position 2 on an empty
         * cache adds three nulls, then stores the new page at index 2, leaving 0 and 1 to be
         * filled on first request.
         */
        public Fragment getItem(int position) {
            Fragment f;
            if (mFragments.size() > position) {
                f = mFragments.get(position);
                if (f != null) {
                    return f;
                }
            }

            while (mFragments.size() <= position) {
                mFragments.add(null);
            }
            f = newItem(position);
            mFragments.set(position, f);

            return f;
        }

        @Override
        public int getCount() {
            return TABS.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }

    }

    /**
     * Renders rows straight from the shared CMTrainList, with no copy, so notifyDataSetChanged
     * must follow any change to that list. It also acts as the XListView listener that drives
     * loading.
     */
    public static class CMApplyAdapter extends BaseAdapter implements me.maxwin.view.XListView.IXListViewListener {
        private CMTrainList mApplylist = null;
        /**
         * The context is held weakly, so getView and the text formatting assume get() still
         * returns the live activity.
         */
        private WeakReference<Context> mWeakCxt = null;
        private String mFlag = null;

        public CMApplyAdapter(Context cxt,
                              CMTrainList applyList, String flag) {
            mApplylist = applyList;
            mWeakCxt = new WeakReference<Context>(cxt);
            mFlag = flag;
        }

        @Override
        public int getCount() {
            return mApplylist.size();
        }

        @Override
        public Object getItem(int position) {
            TTrainItemList item = mApplylist.get(position);
            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row view is inflated only when there is none to recycle. Its child views are
            // looked up once and kept in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mWeakCxt.get()).inflate(
                        R.layout.train_listitem_browser, null);
                holder.address = (TextView) convertView
                        .findViewById(R.id.trainaddress);
                holder.date = (TextView) convertView.findViewById(R.id.traindate);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.imageView);

                LinearLayout.LayoutParams old = (LinearLayout.LayoutParams) holder.imageView
                        .getLayoutParams();
                // Image height is mWidth*144/288, which is half of mWidth; a width of 720 gives a
                // height of 360.
                old.height = CMGlobal.mWidth * 144 / 288;
                holder.imageView.setLayoutParams(old);

                holder.isApplied = (TextView) convertView
                        .findViewById(R.id.isApplied);
                holder.textContainer = (LinearLayout) convertView
                        .findViewById(R.id.ll_text);
                holder.titleup = (TextView) convertView.findViewById(R.id.titleup);
                holder.hold = (TextView) convertView
                        .findViewById(R.id.hold);
                holder.target = (TextView) convertView
                        .findViewById(R.id.target);
                holder.content = (TextView) convertView
                        .findViewById(R.id.content);
                holder.category = (TextView) convertView
                        .findViewById(R.id.category);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A non-numeric state leaves nState at 0, which picks the white badge style below.
            int nState = 0;

            TTrainItemList item = mApplylist.get(position);

            if (isNumeric(item.GetState())) { //判断是否为整数
                nState = Integer.parseInt(item.GetState());
            }

            // A row with no image URL shows the text block with organizer, target, content and
            // category, and hides the image and the lower title. A row with an image shows the
            // image and title and hides the text block.
            if (item.GetImage() == null || "".equals(item.GetImage())) {
                holder.imageView.setVisibility(View.GONE);
                holder.textContainer.setVisibility(View.VISIBLE);
                holder.titleup.setText(item.GetTitle()); //主标题
                holder.title.setVisibility(View.GONE);
                holder.hold.setText(String.format(mWeakCxt.get().getResources()
                        .getString(R.string.hold), item.GetOrganizer()));
                holder.target.setText(String.format(mWeakCxt.get().getResources()
                        .getString(R.string.traintarget), item.GetObject()));
                holder.content.setText(String.format(mWeakCxt.get().getResources()
                        .getString(R.string.traincontent), item.GetCategory()));
                holder.category.setText(String.format(mWeakCxt.get().getResources()
                        .getString(R.string.traincategory), item.GetBusiness()));
            } else {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.title.setVisibility(View.VISIBLE);
                holder.textContainer.setVisibility(View.GONE);
                WebImageCache.getInstance().loadBitmap(holder.imageView,
                        item.GetImage(), 0);
            }


            // State 1 gets the red badge with white text; every other state, including non-numeric
            // ones, gets the white badge.
            if (nState == 1) {
                holder.isApplied.setBackgroundResource(R.drawable.traintext_bg_red);
                holder.isApplied.setTextColor(mWeakCxt.get().getResources().getColor(R.color.color_text_white));
            } else {
                holder.isApplied.setBackgroundResource(R.drawable.traintext_bg_white);
                holder.isApplied.setTextColor(mWeakCxt.get().getResources().getColor(R.color.title_bg));
            }

            holder.address.setText(String.format(mWeakCxt.get().getResources()
                    .getString(R.string.trainAdd), item.GetAddress()));
            holder.title.setText(item.GetTitle());
            holder.date.setText(String.format(mWeakCxt.get().getResources()
                    .getString(R.string.trainDate), item.GetTrainDate()));

            // Numeric states 1 to 6 map to fixed labels. Other numeric values set no text, so a
            // recycled row keeps its earlier badge text. A non-numeric state is shown as its raw
            // string.
            if (isNumeric(item.GetState())) {//判断是否为数字
                if (nState == 1) {
                    holder.isApplied.setText(mWeakCxt.get().getString(R.string.opened));
                } else if (nState == 2) {
                    holder.isApplied.setText(mWeakCxt.get().getString(R.string.opensoon));
                } else if (nState == 3) {
                    holder.isApplied.setText(mWeakCxt.get().getString(R.string.checktrain));
                } else if (nState == 4) {
                    holder.isApplied.setText(mWeakCxt.get().getString(R.string.personsoutoftotals));
                } else if (nState == 5) {
                    holder.isApplied.setText(mWeakCxt.get().getString(R.string.checktrainnopass));
                } else if (nState == 6) {
                    holder.isApplied.setText(mWeakCxt.get().getString(R.string.applyover));
                }
            } else {
                holder.isApplied.setText(item.GetState());
            }

            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView title;
            TextView address;
            TextView date;
            TextView isApplied;
            TextView hold;
            TextView target;
            TextView content;
            TextView category;
            LinearLayout textContainer;
            TextView titleup;
        }


        /*
         * 刷新列表
         */
        @Override
        public void onRefresh() {
            // Reloads the list from its first page for this tab's flag.
            mApplylist.GetList(mFlag);
        }

        /*
         * 下一页
         */
        @Override
        public void onLoadMore() {
            // Requests the next page; the result arrives through the page fragment's
            // OnUpdateDataFinish.
            mApplylist.RequestMore();
        }

        @Override
        public boolean hasMore() {
            // Tells the list whether to keep offering load-more: false with no list or once the
            // list reports its end.
            if (mApplylist != null) {
                return !mApplylist.IsEnd();
            } else {
                return false;
            }
        }

    }

    //判断字符串是否为整数
    public static boolean isNumeric(String str) {
        // null gives false without parsing; "12" and "-3" give true; "", "1.5" or a number outside
        // int range throw NumberFormatException and give false.
        boolean bIsSucess = false;
        try {
            if (str != null) {
                Integer.parseInt(str);
                bIsSucess = true;
            }
        } catch (NumberFormatException e) {
            return bIsSucess;
        }
        return bIsSucess;
    }


}
