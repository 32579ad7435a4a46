/*
 * Loads one training's content and its arrangements, and sends sign-ups for it. Both kinds of
 * result are delivered on the main thread. GetTrainContent asks mData for a single, unpaged
 * detail. Its end arrives as what 2, which copies the arrangement rows into mItems and notifies
 * m_pListener1. SignUpTrain sends through mData and reports as what 3 to m_pListener2. mEvaluateID
 * overlays the evaluate id of the loaded content until the next GetTrainContent call clears it.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMTrainContenthandler {
    private static final String TAG = "CMTrainContenthandler-Java";
    /**
     * All three message kinds are handled on the main looper. What 2 refreshes the copy and
     * notifies the first listener, and what 3 goes only to the second listener.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (m_pListener1 != null) {
                        m_pListener1.OnUpdateDataProgress(msg.arg1);
                    }
                    break;
                case 2: {
                    // Append mode copies only rows past the current copy, for example rows 5 to 7
                    // when 5 are held and 8 are loaded. A refresh clears the copy and restarts
                    // from row 0.
                    int start = mItems.size();
                    int end = GetItemCount();

                    boolean bContentReload = IsRefresh();
                    if (bContentReload) {
                        start = 0;
                        mItems.clear();
                    }

                    for (int i = start; i < end; ++i) {
                        TTrainArrangement pItem = new TTrainArrangement();
                        if (GetItem(i, pItem)) {
                            mItems.add(pItem);
                        }
                    }

                    // A result of 100 updates the copy but does not call OnUpdateDataFinish.
                    if (msg.arg1 != 100) {
                        if (m_pListener1 != null) {
                            m_pListener1.OnUpdateDataFinish(msg.arg1);
                        }
                    }
                }
                break;
                case 3:
                    if (m_pListener2 != null) {
                        m_pListener2.OnRequestFinish(msg.arg1);
                    }
                    break;
                default:
                    Log.e(TAG, "[ CMTrainContenthandler handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    protected int mNativeObj = 0;
    private int mJniData = 0;

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    protected IMCommon.IMSimpleResultListener m_pListener2 = null;

    private ArrayList<TTrainArrangement> mItems = new ArrayList<>();

    public int size() {
        return mItems.size();
    }

    public TTrainArrangement get(int nIndex) {
        return mItems.get(nIndex);
    }

    /**
     * The second listener is the one that receives what 3, which is the sign-up result, through
     * OnRequestFinish.
     */
    public void SetListener(IMCommon.IMUpdateDataListener pUpdateDataListener, IMCommon.IMSimpleResultListener pRatingListener) {
        m_pListener1 = pUpdateDataListener;
        m_pListener2 = pRatingListener;
        nativeSetListener(pUpdateDataListener, pRatingListener);
    }

    public CMTrainContenthandler() {
        nativeConstructor(new WeakReference<>(this));
    }

    protected CMTrainContenthandler(int i) {

    }

    @Override
    protected void finalize()
            throws Throwable {
        nativeDestructor();
    }

    private static void callback(Object ref, int what, int arg1, int arg2) {
        CMTrainContenthandler pObj = ((WeakReference<CMTrainContenthandler>) ref).get();

        if (null == pObj) {
            Log.e(TAG, "CMTrainContenthandler obj from callback is null");
            return;
        }

        Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
        pObj.mHandler.sendMessage(m);
    }

    public void nativeSetListener(Object listener1, Object listener2) {}

    private boolean GetItem(int index, TTrainArrangement pItem) { return mData.get(index, pItem); }

    /** The server knows one kind of content request, so the type changes nothing. */
    public void SetRequestType(int type) {}

    private int GetItemCount() { return mData.size(); }

    public boolean IsRefresh() { return mData.IsRefresh(); }

    public boolean Update(TTrainArrangement title) { return mData.Refresh(); }

    public boolean Refresh(TTrainArrangement title) { return mData.Refresh(); }

    public boolean RequestMore() { return mData.RequestMore(); }

    public boolean IsEnd() { return mData.IsEnd(); }

    /** Signs the user up for the training; the result (0, -43 full, -19 no online sign-up, ...) comes as what 3. */
    public boolean SignUpTrain(String trainID, String arrangementId, String remark) {
        // The method returns true whatever Send does. The outcome is known only from the later
        // what 3 message, routed through mRef like loads are.
        mData.Send("train_signup", new CMEngine.Reply() {
            @Override
            public void OnReply(int nResult, JSONObject data) {
                callback(mRef, 3, nResult, 0);
            }
        }, "id", trainID, "arrangement", arrangementId, "remark", remark);
        return true;
    }

    /**
     * This count and GetArrangementItem read mData directly, so they can be ahead of size and get
     * until the what 2 message is handled.
     */
    public int GetArrangementItemCount() { return mData.size(); }

    public boolean GetArrangementItem(int nIndex, TTrainArrangement pItem) { return mData.get(nIndex, pItem); }

    /*课程内容*/
    public boolean IsRunning() { return mData.IsRunning(); }

    /** Loads the training's content and its arrangement; the answer comes as what 2. */
    public boolean GetTrainContent(String trainId) {
        // Clearing the override means an evaluate id set for an earlier training does not carry
        // over to this one.
        mEvaluateID = null;
        mData.SetPaging(false);
        return mData.Request("train_detail", "id", trainId);
    }

    /** Replaces the evaluate id of the loaded content, e.g. "" once the assessment is done. */
    public void SetEvaluateID(String evaluateId) { mEvaluateID = evaluateId; }

    public boolean GetTrainContentItem(TTrainContentItem pItem) {
        JSONObject o = mData.Item();
        // Without loaded content, pItem is not touched and false is returned.
        if (o == null) {
            return false;
        }
        CMContentList.Fill(pItem, o);
        // A null override keeps the id that Fill took from the server data. Any other value,
        // including an empty string, replaces it.
        if (mEvaluateID != null) {
            pItem.SetEvaluateid(mEvaluateID);
        }
        return true;
    }

    public void Cancel() { mData.Cancel(); }

    /** Contents are not kept on the device, so there is nothing to load. */
    public boolean LoadFromDB() { return false; }

    /**
     * The field initializer for mRef runs before this, so the assignment here is kept.
     */
    private void nativeConstructor(Object object) { mRef = object; }

    private void nativeDestructor() {}

    private Object mRef = null;
    private String mEvaluateID = null;
    /**
     * The OnDone callback reads mRef only when a load ends, after the constructor has set it.
     */
    private final CMContentList mData = new CMContentList(new CMContentList.Done() {
        @Override
        public void OnDone(int nResult) {
            callback(mRef, 2, nResult, 0);
        }
    });
}
