/*
 * Shows a group's title, category and icon, and lists its topics through a CMTopicList. The first
 * page is loaded as soon as the activity is created, using the group id from the arguments. The
 * right navigation button opens CMNewTopicFragment as a dialog for result, and a result code of 1
 * requests the list again. Tapping a topic pushes CMTopicMessageFragment with the group id and
 * that topic's id and title. The inner adapter pages like the search list: rows come straight from
 * the topic list, plus one trailing row while more pages remain or a load is in progress.
 */
package com.soldenor.mlplayer.pad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMWebImageWithCache;
import com.soldenor.mlplayer.MoreAdapter;
import com.soldenor.mlplayer.business.CMTopicList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TTopicItem;
import com.soldenor.zydx.R;

public class CMGroupDetailFragment extends BaseFragment implements
        IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener,
        IMCommon.IMGetImageListener, AdapterView.OnItemClickListener,
        BaseActivity.OnFragmentResultListener {

    /**
     * The fragment is both the update-data and the simple-result listener. Only OnUpdateDataFinish
     * acts, and OnRequestFinish is left empty.
     */
    private CMTopicList mTopics = new CMTopicList(this, this);

    private ListView mList = null;
    ImageView mIcon = null;

    private GroupDetailAdapter mAdapter = null;

    private String mGroupID = null;


    /**
     * The icon path is kept so OnFinish can look it up again once its download completes.
     */
    private String sIcon = null;

    /**
     * The cache reports downloads to this fragment's OnFinish, which refreshes only the header
     * icon.
     */
    private CMWebImageWithCache mWebImage = new CMWebImageWithCache(
            this);

    /**
     * The four values are stored in the arguments under the keys read back in onActivityCreated.
     * Only the group id is used for requests and navigation.
     */
    public static CMGroupDetailFragment newInstance(String sGroupID,
                                                    String sIconPath, String sTitle,
                                                    String sCategory) {

        CMGroupDetailFragment f = new CMGroupDetailFragment();

        Bundle b = new Bundle();

        b.putString("title", sTitle);
        b.putString("category", sCategory);
        b.putString("icon", sIconPath);
        b.putString("groupid", sGroupID);

        f.setArguments(b);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.groupdetail, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitle(R.string.groupdetail);
        setLeftBack();
        setRightNaviImg(R.drawable.top_button_edit);
        setRightOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Request code 1 is passed, but onFragmentResult checks only the result code.
                CMNewTopicFragment f = CMNewTopicFragment.newInstance(mGroupID);

                ((BaseActivity) getActivity()).startDialogFragmentForResult(f, 1,
                        CMGroupDetailFragment.this);

            }
        });

        mList = (ListView) getView().findViewById(R.id.list);
        // The adapter must exist before the request below sets its loading flag.
        mAdapter = new GroupDetailAdapter(getActivity());
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        // From Bundle
        Bundle bd = getArguments();
        // Without arguments, no topics are requested, mGroupID and mIcon stay null, and the header
        // is not filled in.
        if (bd != null) {

            // Title
            TextView mTitle = (TextView) getView().findViewById(
                    R.id.title);
            mTitle.setText(bd.getString("title"));
            // Category
            TextView mCategroy = (TextView) getView().findViewById(
                    R.id.category);
            mCategroy.setText(bd.getString("category"));

            // Icon
            sIcon = bd.getString("icon");
            mIcon = (ImageView) getView().findViewById(
                    R.id.leftimage);
            // The icon is drawn from the cache here. OnFinish redraws it once a download finishes.
            mIcon.setImageBitmap(mWebImage.getBitmap(sIcon));

            // GroupID
            mGroupID = bd.getString("groupid");

            // Info
            mAdapter.mbLoading = true;
            // Request
            mTopics.Request(mGroupID);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (null != mTopics) {
            // Stops the pending topic request when the view is destroyed, since OnUpdateDataFinish
            // touches the adapter and the activity.
            mTopics.Cancel();
        }

    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {

        // The request code is ignored. A result code of 1 from the new-topic dialog starts a fresh
        // topic request for the same group.
        if (resultCode == 1) {
            // New Topic
            mAdapter.mbLoading = true;
            // Request
            mTopics.Request(mGroupID);

            // Notifying here makes the loading row appear before the new results arrive.
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void OnRequestFinish(int Result) {

    }

    @Override
    public void OnUpdateDataProgress(int nPercent) {

    }

    @Override
    public void OnUpdateDataFinish(int Result) {

        // The loading flag is cleared first, so the trailing row remains only while the topic list
        // reports more pages.
        mAdapter.mbLoading = false;
        mAdapter.notifyDataSetChanged();

        // 0: success, 4: nothing found
        if (Result != 0 && Result != 4) {
            // Any code other than 0 or 4 is reported as a failure to load the group's topics.
            Toast.makeText(getActivity(), R.string.info_fail,
                    Toast.LENGTH_SHORT).show();
        } else if (Result == 4) {
            Toast.makeText(getActivity(), R.string.info_empty,
                    Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void OnFinish(int Result, int nID) {
        if (Result == 0) {
            // Any successful image download redraws the header icon from the stored path.
            mIcon.setImageBitmap(mWebImage.getBitmap(sIcon));
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // The trailing more/loading row yields a null item, so tapping it does nothing here.
        TTopicItem item = (TTopicItem) mList.getAdapter()
                .getItem(position);
        if (null != item) {

            CMTopicMessageFragment f = CMTopicMessageFragment.newInstance(mGroupID,
                    item.GetID(), item.GetTitle());
            ((BaseActivity) getActivity()).PushFragmentToDetails(f);

        }

    }

    private class GroupDetailAdapter extends MoreAdapter {

        /**
         * Constructor
         */
        public GroupDetailAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // "More" / loading row
            if ((hasMoredata() || mbLoading) && (position == (getCount() - 1))) {

                // Example: with 15 topics and more pages left, getCount is 16 and position 15 is
                // drawn by MoreAdapter.
                return super.getView(position, convertView, parent);

            }

            View view = null;

            // Normal
            if ((null == convertView)
                    || (convertView.getId() != R.id.listitem_topic)) {
                convertView = mInflater.inflate(
                        R.layout.listitem_topic, parent, false);
            }
            view = convertView;

            TTopicItem pItem = (TTopicItem) getItem(position);

            TextView title = (TextView) view.findViewById(
                    R.id.title);
            TextView author = (TextView) view
                    .findViewById(R.id.author);
            TextView repliess = (TextView) view
                    .findViewById(R.id.repliess);
            TextView hitscount = (TextView) view
                    .findViewById(R.id.hitscount);
            TextView updatedate = (TextView) view
                    .findViewById(R.id.updatedate);

            title.setText(pItem.GetTitle());

            // Author, reply count and hit count go through format strings. The update date is
            // shown exactly as the item gives it.
            author.setText(String.format(getString(R.string.author),
                    pItem.GetAuthor()));
            repliess.setText(String.format(getString(R.string.repliess),
                    pItem.GetReplies()));
            hitscount.setText(String.format(getString(R.string.hitscount),
                    pItem.GetHitscount()));
            updatedate.setText(pItem.GetUpdatedate());

            return view;
        }

        @Override
        public void RequestMore() {

            if (hasMoredata()) {
                // The loading flag and redraw happen only when the topic list accepts the request
                // for another page.
                if (mTopics.RequestMore()) {
                    mbLoading = true;
                    notifyDataSetChanged();
                }
            }

        }

        @Override
        public boolean hasMoredata() {

            return (mTopics != null && !mTopics.IsEnd());
        }

        @Override
        public int getCount() {

            if (null == mTopics) {
                return 0;
            }

            // One extra row is counted while more pages remain or a load runs. For example, 0
            // topics during the first load gives 1 row.
            int nCount = mTopics.GetItemCount();

            if (hasMoredata() || mbLoading) {
                nCount++;
            }

            return nCount;
        }

        @Override
        public Object getItem(int position) {

            if (null == mTopics) {
                return null;
            }

            // "More" / loading row
            if ((hasMoredata() || mbLoading) && (position == (getCount() - 1))) {
                return null;
            }

            // Each call fills a new TTopicItem by position, and the adapter holds no list of its
            // own.
            TTopicItem pItem = new TTopicItem();

            mTopics.GetItem(position, pItem);

            return pItem;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

    }

}
