/*
 * Lists the user's trainings for one application flag, page by page, for screens on the main
 * thread. RequestTrainApplyList starts a paged request on mData. Each page that ends reaches
 * callback as what 2, and the handler copies the new rows into mItems before telling m_pListener1.
 * RequestMore, IsEnd and IsRunning read mData directly. RemoveSuccessItem drops a row from both
 * mData and the copy in mItems, so that the two stay aligned for later appends.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMTrainApplyList {
    private static final String TAG = "CMTrainApplyList-Java";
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
                    // In append mode, copying starts after the rows already held: with 10 held and
                    // 20 loaded, rows 10 to 19 are added. A refresh clears the copy and copies
                    // from row 0.
                    int start = mItems.size();
                    int end = GetItemCount();

                    boolean bContentReload = IsRefresh();
                    if (bContentReload) {
                        start = 0;
                        mItems.clear();
                    }

                    for (int i = start; i < end; ++i) {
                        TTrainItemList pItem = new TTrainItemList();
                        if (GetItem(i, pItem)) {
                            mItems.add(pItem);
                        }
                    }

                    // A result of 100 still copies the rows but does not call OnUpdateDataFinish.
                    if (msg.arg1 != 100) {
                        if (m_pListener1 != null) {
                            m_pListener1.OnUpdateDataFinish(msg.arg1);
                        }
                    }

                    break;
                }

                default:
                    Log.e(TAG, "[ CMTrainApplyList handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    protected int mNativeObj = 0;
    private int mJniData = 0;

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    private ArrayList<TTrainItemList> mItems = new ArrayList<>();

    public int size() {
        return mItems.size();
    }

    public TTrainItemList get(int nIndex) {
        return mItems.get(nIndex);
    }

    public void SetListener(final IMCommon.IMUpdateDataListener pListener) {
        m_pListener1 = pListener;
        nativeSetListener(pListener);
    }

    public CMTrainApplyList() {
        nativeConstructor(new WeakReference<>(this));
    }

    protected CMTrainApplyList(int i) {

    }

    @Override
    protected void finalize()
            throws Throwable {
        nativeDestructor();
    }

    /**
     * A collected object makes the result log and drop, with no message posted.
     */
    private static void callback(Object ref, int what, int arg1, int arg2) {
        CMTrainApplyList pObj = ((WeakReference<CMTrainApplyList>) ref).get();

        if (null == pObj) {
            Log.e(TAG, "CMTrainApplyList obj from callback is null");
            return;
        }

        Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
        pObj.mHandler.sendMessage(m);
    }

    public void nativeSetListener(Object listener1) {}

    private boolean GetItem(int index, TTrainItemList pItem) { return mData.get(index, pItem); }

    /** The server knows one kind of list request, so the type changes nothing. */
    public void SetRequestType(int type) {}

    private int GetItemCount() { return mData.size(); }

    public boolean IsRefresh() { return mData.IsRefresh(); }

    /**
     * Update and Refresh both pass straight through to mData.Refresh, and the item argument is not
     * read.
     */
    public boolean Update(TTrainItemList title) { return mData.Refresh(); }

    public boolean Refresh(TTrainItemList title) { return mData.Refresh(); }

    public boolean RequestMore() { return mData.RequestMore(); }

    public boolean IsEnd() { return mData.IsEnd(); }

    public boolean IsRunning() { return mData.IsRunning(); }

    public void Cancel() { mData.Cancel(); }

    /** The user's trainings of one application flag (train_noapply, train_apply, train_over), paged. */
    public boolean RequestTrainApplyList(String applyId) { return mData.Request("train_list", "flag", applyId); }

    /** Removes the row at index i from the list and from its Java copy. */
    public boolean RemoveSuccessItem(int i) {
        // The engine row is removed first. If mData refuses the index, the copy in mItems is left
        // alone and false is returned.
        if (!mData.Remove(i)) {
            return false;
        }
        // The copy can be shorter than mData while a page has ended but its what 2 message is
        // still queued, so removal there is guarded by the copy's own size.
        if (i < mItems.size()) {
            mItems.remove(i);
        }
        return true;
    }

    /**
     * mRef is assigned after its field initializer has run, so this value stays, and it is what
     * OnDone passes to callback.
     */
    private void nativeConstructor(Object object) { mRef = object; }

    private void nativeDestructor() {}

    private Object mRef = null;
    private final CMContentList mData = new CMContentList(new CMContentList.Done() {
        @Override
        public void OnDone(int nResult) {
            callback(mRef, 2, nResult, 0);
        }
    });
}
