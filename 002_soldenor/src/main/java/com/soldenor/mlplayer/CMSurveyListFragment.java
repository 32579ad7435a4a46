/*
 * Shows a pull-to-refresh list of surveys, with rows read straight from a CMSurveyList whose load
 * results come back through OnUpdateDataFinish. The arguments choose between the general survey
 * list and one training's survey list, and also decide whether the title bar is hidden. StartLoad
 * runs on first display, on pull-to-refresh, after the detail dialog returns result 1, and on
 * resume when CMSurveyFragment.mSurveyCommit is set. Tapping a row opens a CMSurveyMedelFragment
 * dialog, and its result is routed back to onFragmentResult.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMSurveyList;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TSurveyListItem;
import com.soldenor.mlplayer.ui.ListViewCustom;
import com.soldenor.zydx.R;

public class CMSurveyListFragment extends BaseFragment implements
        ListViewCustom.OnRefreshListener, IMCommon.IMUpdateDataListener,
        android.widget.AdapterView.OnItemClickListener,BaseActivity.OnFragmentResultListener {

    /**
     * Training ID taken from the "train_id" argument, or empty when that argument is absent;
     * StartLoad uses it only when fromTrain is true and the ID is non-empty.
     */
    private String trainId;
    public static final String cLoad = "com.soldenor.mlplayer.CMSurveyListFragment.StartLoad";

    ListViewCustom mlistView = null;
    SurveyListAdapter mAdapter = null;
    /**
     * Source of the list rows for the adapter; it is created with this fragment, which implements
     * IMUpdateDataListener.
     */
    CMSurveyList mSurveyList = new CMSurveyList(this);
    /**
     * Placeholder text view (browser_nullp) that is shown when a load fails or returns no rows.
     */
    private TextView image = null;
    /**
     * True when the fragment is opened from a training list; it hides the title bar and switches
     * StartLoad to the training survey list.
     */
    private boolean fromTrain=false;

    public CMSurveyListFragment() {
        super();
    }

    public static CMSurveyListFragment newInstance(Bundle bundle) {
        CMSurveyListFragment f = new CMSurveyListFragment();
        f.setArguments(bundle);
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.ui_list, container, false);
		return v;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without arguments, the title falls back to the survey string and the general list is
        // loaded.
        if (getArguments() != null) {
            setTitle(getArguments().getString("title"));
            fromTrain= getArguments().getBoolean("from_train", false);
            trainId = getArguments().getString("train_id", "");
        } else {
            setTitle(R.string.survey);
        }
        //如果是培训列表进来 隐藏标题
        if(fromTrain){
            LinearLayout titleLayout = (LinearLayout) getView().findViewById(R.id.titlebar);
            titleLayout.setVisibility(View.GONE);
        }
        //允许点击标题回退
        setLeftBack();
        setRightNaviNone();

        image = (TextView) getView().findViewById(R.id.browser_nullp);

        mlistView = (ListViewCustom) getView().findViewById(R.id.list);
        mAdapter = new SurveyListAdapter(getActivity());
        mlistView.setAdapter(mAdapter);
        mlistView.setOnItemClickListener(this);
        mlistView.setonRefreshListener(this);

        // Loading is posted to the list view, so StartLoad runs from the UI queue after
        // onActivityCreated has returned.
        mlistView.post(new Runnable() {
            public void run() {
                StartLoad(false);
            }
        });
    }

    /**
     * Receives the result of the survey dialog started in onItemClick; only result code 1 triggers
     * a reload and dismisses the wait indicator.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        if (resultCode==1){
            mlistView.post(new Runnable() {
                public void run() {
                    StartLoad(false);
                }
            });
            cancelWait();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static flag CMSurveyFragment.mSurveyCommit requests a reload; it is cleared right
        // after posting, so each time it is set gives only one reload.
        if (CMSurveyFragment.mSurveyCommit) {
            mlistView.post(new Runnable() {
                public void run() {
                    StartLoad(false);
                }
            });
            CMSurveyFragment.mSurveyCommit = false;
        }
    }

    /**
     * Load callback. The wait indicator is cancelled first, so it is dismissed even when the view
     * is already gone; then the refresh header is closed and the placeholder updated.
     */
    public void OnUpdateDataFinish(int Result) {
        cancelWait();

        if (getView() == null) {
            return;
        }

        if (mlistView != null) {
            mlistView.onRefreshComplete();
        }
        mlistView.setDividerHeight(1);

        // Results 0 and 4 count as success. Any other result shows the placeholder, and result 8
        // also shows the notsupportoffline message formatted with the survey string.
        if (Result != 0 && Result != 4) {
            if (Result == 8) {
                Toast hit = Toast.makeText(
                        getActivity(),
                        String.format(
                                getString(R.string.notsupportoffline),
                                getString(R.string.survey)), Toast.LENGTH_SHORT);
                hit.show();
                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.VISIBLE);
            }

        } else {
            // On success the placeholder appears only when the adapter is empty, e.g. a successful
            // load of 0 surveys still shows it.
            image.setVisibility(View.GONE);
            if (mAdapter.getCount() == 0)
                image.setVisibility(View.VISIBLE);
        }
        // Rows are redrawn from mSurveyList in every case, so after a failure the list shows
        // whatever mSurveyList still holds.
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void OnUpdateDataProgress(int nPercent) {

    }

    /**
     * Pull-to-refresh reloads in refresh mode, so no wait indicator is started.
     */
    @Override
    public void onRefresh() {
        StartLoad(true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos,
            long id) {
        // The tapped position is resolved through the list view's own adapter, not through
        // mAdapter.
        TSurveyListItem plstItem = (TSurveyListItem) mlistView
                .getAdapter().getItem(pos);
        // Opens the survey detail with the row's ID, title, description, expiry date and invite
        // and complete counts; all other arguments are fixed values.
        CMSurveyMedelFragment fragment = CMSurveyMedelFragment.newInstance(
                1,
                plstItem.GetID(),
                plstItem.GetTitle(),
                plstItem.GetDesc(),
                plstItem.GetExpiredate(),
                "",
                plstItem.GetInvitecount(),
                plstItem.GetCompletecount(),
                0,
                0,
                0,
                0,
                false,
                "",
                0, false);
        ((BaseActivity) getActivity()).startDialogFragmentForResult(fragment,1,this);
    }

    /**
     * Asks mSurveyList for the training list when fromTrain is set and trainId is non-empty, and
     * for the general list otherwise. The wait indicator starts only when that call returns true
     * and the load is not a refresh, e.g. StartLoad(true) from onRefresh never shows it.
     */
    public void StartLoad(boolean bRefreshMode) {
        if (fromTrain && null!=trainId && trainId.length()!=0){
            if (mSurveyList.GetTrainSurveyList(trainId)
                    && !bRefreshMode) {
                startWait();
            }
        } else {
            if (mSurveyList.GetList()
                    && !bRefreshMode) {
                startWait();  	
            }
        }
  
    }

    static class ViewFirstLoading {

        TextView txt;

        ProgressBar pbar;

    };

    /**
     * Count and items come straight from mSurveyList, so notifyDataSetChanged after each load is
     * enough to show new rows.
     */
    private class SurveyListAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        public SurveyListAdapter(Context c) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(c);
        }

        /**
         * Make a view to hold each row.
         * 
         * @see android.widget.ListAdapter#getView(int, android.view.View,
         *      android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            Object object = null;
            if (convertView != null)
                object = convertView.getTag();

            String sClassName = new String();
            if (object != null)
                sClassName = object.getClass().getSimpleName();

            // A recycled view is reused only when it has no tag, or a tag whose class has an empty
            // simple name. Rows inflated here set no tag, so they get reused, while tagged views
            // are replaced by a fresh listitem_surveylist row.
            if (convertView == null || sClassName.length() > 0) {

                convertView = mInflater.inflate(
                        R.layout.listitem_surveylist, parent,
                        false);

            }

            TextView text = (TextView) convertView.findViewById(R.id.text);
            TextView detail = (TextView) convertView.findViewById(R.id.detail);

            TSurveyListItem plstItem = (TSurveyListItem) getItem(position);
            text.setText(plstItem.GetTitle());
            // The survey_detail format takes the invite count first, then the complete count.
            String sDetail=getString(R.string.survey_detail);
            sDetail=String.format(sDetail, plstItem.GetInvitecount(),plstItem.GetCompletecount());

            detail.setText(sDetail);
            return convertView;

        }

        public int getCount() {
            int nCount = mSurveyList.size();
            return nCount;
        }

        public Object getItem(int position) {

            TSurveyListItem plstItem = null;
            plstItem = mSurveyList.get(position);
            return plstItem;
        }

        /**
         * Row IDs are simply positions, so a given survey's ID can change after a reload.
         */
        public long getItemId(int position) {

            return position;
        }

    }

}
