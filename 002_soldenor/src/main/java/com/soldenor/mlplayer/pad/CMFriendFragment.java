/*
 * Shows the user's friends grouped into teams in a pull-to-refresh expandable list, backed by a
 * CMFriend object that receives this fragment as both its data-update and request-result listener.
 * LoadData starts a fetch and sets the adapter's loading flag from the result of Request; while
 * the flag is set, the adapter shows one placeholder group with no children. OnUpdateDataFinish
 * clears the flag, redraws the list and reports non-zero results in a toast. Tapping a friend
 * opens a compose dialog, and long-pressing a friend offers a confirmed delete whose success in
 * OnRequestFinish reloads the whole list. The adapter only exists after onActivityCreated, so that
 * must run before onSelected, refresh or any callback.
 */
package com.soldenor.mlplayer.pad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.BaseActivity;
import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.CMWebImageWithCache;
import com.soldenor.mlplayer.PageFragment;
import com.soldenor.mlplayer.business.CMFriend;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TFriendItem;
import com.soldenor.mlplayer.business.TTeamItem;
import com.soldenor.mlplayer.ui.ExpandableListViewCustom;
import com.soldenor.zydx.R;

public class CMFriendFragment extends PageFragment implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener, ExpandableListViewCustom.OnRefreshListener {
    private ExpandableListViewCustom mExplistView = null;
    private FriendAdapter mAdapter = null;
    /**
     * The fragment is passed twice because it implements both IMUpdateDataListener and
     * IMSimpleResultListener; the fetch result arrives in OnUpdateDataFinish and the delete result
     * in OnRequestFinish.
     */
    private CMFriend mFriend = new CMFriend(this, this);

    public CMFriendFragment() {
    }

    public CMFriendFragment(BaseFragment parent) {
        super(parent);
    }

    static CMFriendFragment newInstance(BaseFragment parent) {
        CMFriendFragment f = new CMFriendFragment(parent);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.list2, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is built here rather than in a constructor, so LoadData and the result
        // callbacks, which all dereference mAdapter, fail if called before this point.
        mAdapter = new FriendAdapter(getActivity());
        mExplistView = (ExpandableListViewCustom) getView().findViewById(R.id.list2);
        mExplistView.setAdapter(mAdapter);
        mExplistView.setonRefreshListener(this);
        // The adapter also handles child taps and the long-press context menu, so all row
        // interaction lives in FriendAdapter.
        mExplistView.setOnChildClickListener(mAdapter);
        mExplistView.setOnCreateContextMenuListener(mAdapter);
    }

    @Override
    public void onSelected() {
        Log.e(getClass().getName(), "onSelected ");
        setLeftNaviImg(R.drawable.top_button_update);
        setLeftOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadData();
            }
        });
        setRightNaviImg(R.drawable.top_button_search);
        setRightOnClick(mFriendSearchListener);

        // Fetches automatically only when no team is held yet; on later visits the data stays
        // until the refresh button or a pull-to-refresh calls LoadData.
        if (mFriend.GetTeamCount() <= 0){
            LoadData();
        }
    }

    @Override
    public void onRefresh() {
        LoadData();
    }

    public void LoadData() {
        Log.e(getClass().getName(), "LoadData");
        // mbLoading takes Request's return value, so if no request is started (false) the adapter
        // keeps showing the current teams instead of the placeholder.
        mAdapter.mbLoading = mFriend.Request();
        mAdapter.notifyDataSetChanged();
    }

    private View.OnClickListener mFriendSearchListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CMFriendSearchFragment fragment = CMFriendSearchFragment.newInstance();
            ((BaseActivity) getActivity()).PushFragmentToDetailsWithPopAll(fragment);
        }
    };

    public class FriendAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener, View.OnCreateContextMenuListener, IMCommon.IMGetImageListener {
        /**
         * The image cache gets the adapter as its image listener; OnFinish redraws the list once a
         * bitmap arrives with result 0.
         */
        private CMWebImageWithCache mWebImage = new CMWebImageWithCache(this);
        private LayoutInflater mInflater;
        private Context mContext;
        public boolean mbLoading = false;

        public FriendAdapter(Context c) {
            mContext = c;
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Fills a fresh TFriendItem from CMFriend on each call and returns null when GetFriend
            // reports no such entry.
            TFriendItem item = new TFriendItem();
            if (!mFriend.GetFriend(groupPosition, childPosition, item)) {
                item = null;
            }
            return item;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }


        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard holder reuse: a new row is inflated only when no recycled view is given,
            // and its child views are looked up once and kept in the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listitem_friendinfo, parent, false);
                holder = new ViewHolder();

                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.sign = (TextView) convertView.findViewById(R.id.sign);
                holder.popularity = (TextView) convertView.findViewById(R.id.popularity);
                holder.image = (ImageView) convertView.findViewById(R.id.leftimage);
                holder.but = (Button) convertView.findViewById(R.id.but);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final TFriendItem pItem = (TFriendItem) getChild(groupPosition, childPosition);
            holder.text.setText(pItem.GetFullname());

            holder.sign.setText(pItem.GetSign());

            // Builds the popularity label as the popularity string followed by the number inside
            // parentheses; a popularity of 12 gives the label text, then 12, between "(" and ")".
            String sPopularity = String.format("(%s%d)", mContext.getString(R.string.popularity),pItem.GetPopularity());
            holder.popularity.setText(sPopularity);

            holder.image.setImageBitmap(mWebImage.getBitmap(pItem.GetIcon()));

            // The username is stored on the button, but the button is hidden on every row.
            holder.but.setTag(pItem.GetUsername());
            holder.but.setVisibility(View.GONE);
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Reports zero children while loading, so the placeholder group cannot expand into
            // rows from the old data.
            return mbLoading?0 : mFriend.GetFriendCount(groupPosition);
        }


        @Override
        public Object getGroup(int groupPosition) {
            TTeamItem item = null;
            if (!mbLoading) {
                item = new TTeamItem();
                if (!mFriend.GetTeam(groupPosition, item)) {
                    item = null;
                }
            }
            return item;
        }

        @Override
        public int getGroupCount() {
            // While loading there is exactly one group, the placeholder drawn by getGroupView.
            return mbLoading ? 1 : mFriend.GetTeamCount();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Tags tell the two row kinds apart: loading rows carry the tag "loading", team rows
            // carry null (set below). A recycled view with no tag is a team row and is replaced
            // here by the loading layout.
            if (mbLoading) {
                if (convertView == null || (convertView.getTag() == null)) {
                    convertView = mInflater.inflate(R.layout.list_loading, null);
                    convertView.setTag("loading");
                }
                return convertView;
            } else if ((convertView == null) || (convertView.getTag() != null)) {
                convertView = mInflater.inflate(R.layout.listitem_friendteam, parent, false);
            }
            final TTeamItem pItem = (TTeamItem) getGroup(groupPosition);
            ImageView expand = (ImageView) convertView.findViewById(R.id.expand);
            TextView text = (TextView) convertView.findViewById(R.id.text);
            // Shows the team title with its friend count, e.g. a team "Family" holding 3 friends
            // gives "Family(3)".
            String txt = String.format("%s(%d)", pItem.GetTitle(), getChildrenCount(groupPosition));
            text.setText(txt);
            expand.setTag(groupPosition);
            if (isExpanded) {
                expand.setImageResource(R.drawable.friendteam_expand);
            } else {
                expand.setImageResource(R.drawable.friendteam_contract);
            }
            // Clearing the tag marks this view as a team row for the reuse checks above.
            convertView.setTag(null);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, which shift when data reloads, so they are not stable.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void OnFinish(int Result, int nID) {
            if (Result == 0) {
                notifyDataSetChanged();
            }
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {
            TFriendItem pItem = (TFriendItem) getChild(groupPosition, childPosition);

            // Opens CMPublishMessageFragment as a dialog addressed to the tapped friend's full
            // name and username.
            CMPublishMessageFragment f = CMPublishMessageFragment.newInstance(1, "", pItem.GetFullname(), pItem.GetUsername());
            ((BaseActivity) mContext).ShowDialogFragment(f);

            return true;
        }


        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;

            // Only child rows (packed child index 0 or more) get a menu; long-pressing a team
            // header adds nothing.
            if (ExpandableListView.getPackedPositionChild(info.packedPosition) >= 0) {
                MenuItem mi;
                // Item id 1 is the value the switch below matches to run the delete.
                mi = menu.add(0, 1, 0, R.string.delete);
                mi.setIcon(android.R.drawable.ic_menu_delete);
                mi.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean bHandled = true;
                        // Get the extra information about the longpressed location
                        ExpandableListView.ExpandableListContextMenuInfo menuInfo = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
                        // Positions are read again from the menu item's own info at click time
                        // rather than captured when the menu was built.
                        int groupPosition = ExpandableListView.getPackedPositionGroup(menuInfo.packedPosition);
                        int childPosition = ExpandableListView.getPackedPositionChild(menuInfo.packedPosition);

                        if ((groupPosition >= 0) && (childPosition >= 0)) {
                            final TFriendItem pItem = (TFriendItem) getChild(groupPosition, childPosition);
                            switch (item.getItemId()) {
                                case 1: {
                                    // Asks for confirmation naming the friend; only the positive
                                    // button calls Delete, whose outcome comes back through
                                    // OnRequestFinish.
                                    AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle(R.string.app_name).setMessage(
                                            mContext.getString(R.string.comfirmdelfriend, pItem.GetFullname())).setPositiveButton(mContext.getText(R.string.OK),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int i) {
                                                    mFriend.Delete(pItem.GetUsername());
                                                }
                                            }).setNegativeButton(mContext.getText(R.string.cancel),
                                            new DialogInterface.OnClickListener() {
                                                // Cancel does nothing beyond dismissing the dialog.
                                                public void onClick(DialogInterface dialog, int i) {

                                                }
                                            }).create();
                                    dlg.show();
                                    break;
                                }
                                default:
                                    break;
                            }
                        } else {
                            // Returning false lets the click go to other handlers when the
                            // position is not a child row.
                            bHandled = false;
                        }

                        return bHandled;
                    }
                });
            }
        }

        private class ViewHolder {
            TextView text;
            TextView sign;
            TextView popularity;
            ImageView image;
            Button but;
        }
    }

    @Override
    public void OnUpdateDataProgress(int nPercent) {
    }

    @Override
    public void OnUpdateDataFinish(int Result) {
        // The pull-to-refresh indicator stops and the loading flag clears for every result, so the
        // placeholder never stays up after a reply.
        mExplistView.onRefreshComplete();
        mAdapter.mbLoading = false;
        mAdapter.notifyDataSetChanged();
        // Result 0 is silent, 4 shows the no-friend-info toast, and any other value shows the
        // failure toast.
        switch (Result) {
            case 0:
                break;
            case 4:
                Toast.makeText(getActivity(), getString(R.string.no_friendinfo), Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(getActivity(), getString(R.string.fail_friendinfo), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void OnRequestFinish(int Result) {
        // A successful delete reloads all teams from CMFriend; a failure only redraws and shows
        // the delete-failed toast.
        if (Result == 0) {
            LoadData();
        } else {
            mAdapter.notifyDataSetChanged();
            Toast.makeText(getActivity(), getString(R.string.deletefail), Toast.LENGTH_SHORT).show();
        }
    }
}
