/*
 * Shows one lecturer's details, looked up by the "id" argument. The fragment builds a
 * TrainLecturerItem, registers itself as listener, requests the info and shows a wait indicator.
 * When the item reports finish, it hides the wait, copies the fields into the views, reveals the
 * content layout and shows the result message. The pending request is cancelled when the view is
 * destroyed.
 */
package com.soldenor.mlplayer.train;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldenor.mlplayer.BaseFragment;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TrainLecturerItem;
import com.soldenor.mlplayer.ui.RoundImageView;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

public class CMLecturerInfoFragment extends BaseFragment implements IMCommon.IMUpdateDataListener {

    private TrainLecturerItem lecturerItem = null;
    String mId = null;

    private RoundImageView mIcon;
    private TextView mName;                      //名字
    private TextView mCategory;                  //职称
    private TextView mCorporation;               //公司
    private TextView mRank;                      //等级
    private TextView mDesc;                      //简述

    private LinearLayout contentlayout;

    public static CMLecturerInfoFragment newInstance(String id) {
        CMLecturerInfoFragment f = new CMLecturerInfoFragment();
        Bundle b = new Bundle();
        b.putString("id", id);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ui_lecturer, container, false);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setLeftBack();

        setRightNaviNone();

        setTitle(getString(R.string.lecturer_info));

        initView();

        // newInstance always sets arguments, so this read assumes the fragment was made that way.
        // A null id starts no request and no wait indicator.
        mId = getArguments().getString("id");

        lecturerItem = new TrainLecturerItem();
        lecturerItem.SetListener(this);

        if (mId != null) {

            lecturerItem.RequestInfo(mId);

            startWait();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops a late finish callback from writing into views that no longer exist.
        lecturerItem.Cancel();
    }

    private void initView() {
        mName = (TextView) getView().findViewById(R.id.name);
        mCategory = (TextView) getView().findViewById(R.id.category);
        mCorporation = (TextView) getView().findViewById(R.id.corporation);
        mRank = (TextView) getView().findViewById(R.id.rank);
        mDesc = (TextView) getView().findViewById(R.id.desc);
        mIcon = (RoundImageView) getView().findViewById(R.id.leftimage);
        contentlayout = (LinearLayout) getView().findViewById(R.id.content_layout);
    }

    /**
     * Name and category replace the view text, while corporation, rank and description are
     * appended after whatever text the layout already holds. A second finish callback would
     * therefore append the values again.
     */
    private void intDate() {
        WebImageCache.getInstance().loadBitmap(mIcon,
                lecturerItem.GetIcon(), R.drawable.image_defuserbig);
        mName.setText(lecturerItem.GetName());
        mCategory.setText(lecturerItem.GetCategory());
        mCorporation.append(lecturerItem.GetCorporation());
        mRank.append(lecturerItem.GetRank());
        mDesc.append(lecturerItem.GetDesc());
    }

    @Override
    public void OnUpdateDataProgress(int nPercent) {

    }


    @Override
    public void OnUpdateDataFinish(int Result) {
        // A callback that comes after the fragment has left its activity is ignored.
        if (getActivity() != null) {
            cancelWait();
            intDate();
            contentlayout.setVisibility(View.VISIBLE);
            showCallbackMsg(Result);
        }
    }
}
