/*
 * Exposes one user's training as rows that screens can read on the main thread. GetTrainContent
 * starts a single request on mData, and when it ends, mData's OnDone calls callback with what 2.
 * The callback posts that to mHandler, which copies mData's rows into mItems and then tells
 * m_pListener1. The read-through methods (GetActivityItem, IsEnd, IsRunning and the like) ask
 * mData directly. size and get read only the copy in mItems, which changes only when a what 2
 * message is handled.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CMMyTrainhandler {
    private static final String TAG = "CMMyTrainhandler-Java";
    /**
     * The handler is bound to the main looper, so every listener call made from here runs on the
     * main thread, whatever thread the load ended on.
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
                    // In append mode only rows past the current copy are copied: with 10 items
                    // held and 20 loaded, rows 10 to 19 are added. A refresh clears the copy and
                    // starts again from row 0.
                    int start = mItems.size();
                    int end = GetItemCount();

                    boolean bContentReload = IsRefresh();
                    if (bContentReload) {
                        start = 0;
                        mItems.clear();
                    }

                    for (int i = start; i < end; ++i) {
                        MyTrainActivityItem pItem = new MyTrainActivityItem();
                        if (GetItem(i, pItem))
                        {
                            mItems.add(pItem);
                        }
                    }

                    // A result of 100 still copies the rows but does not call OnUpdateDataFinish.
                    if (msg.arg1 != 100)
                    {
                        if (m_pListener1 != null) {
                            m_pListener1.OnUpdateDataFinish(msg.arg1);
                        }
                    }
                }
                break;
                default:
                    Log.e(TAG, "[ CMMyTrainhandler handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    protected int mNativeObj = 0;
    private int mJniData = 0;

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;

    /**
     * The main-thread copy of mData's rows, written only by the what 2 case above.
     */
    private ArrayList<MyTrainActivityItem> mItems = new ArrayList<>();

    public int size() {
        return mItems.size();
    }

    public MyTrainActivityItem get(int nIndex) {
        return mItems.get(nIndex);
    }

    public void SetListener(final IMCommon.IMUpdateDataListener pUpdateDataListener) {
        m_pListener1 = pUpdateDataListener;
        nativeSetListener(pUpdateDataListener);
    }

    public CMMyTrainhandler() {
        nativeConstructor(new WeakReference<>(this));
    }

    protected CMMyTrainhandler(int i) {

    }
    @Override
    protected void finalize()
            throws Throwable {
        nativeDestructor();
    }

    private static void callback(Object ref, int what, int arg1, int arg2) {
        // The object is held weakly, so if it has been collected, the result is logged and dropped
        // instead of being delivered.
        CMMyTrainhandler pObj = ((WeakReference<CMMyTrainhandler>) ref).get();

        if (null == pObj) {
            Log.e(TAG, "CMMyTrainhandler obj from callback is null");
            return;
        }

        Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
        pObj.mHandler.sendMessage(m);
    }

    public void nativeSetListener(Object listener1) {}
    private boolean GetItem(int index, MyTrainActivityItem pItem) { return mData.get(index, pItem); }
    /** The server knows one kind of content request, so the type changes nothing. */
    public void SetRequestType(int type) {}
    private int GetItemCount() { return mData.size(); }
    public boolean IsRefresh() { return mData.IsRefresh(); }
    /**
     * Update and Refresh both pass straight through to mData.Refresh, and neither reads its item
     * argument.
     */
    public boolean Update(MyTrainActivityItem title) { return mData.Refresh(); }
    public boolean Refresh(MyTrainActivityItem title) { return mData.Refresh(); }
    public boolean RequestMore() { return mData.RequestMore(); }
    public boolean IsEnd() { return mData.IsEnd(); }
    public int GetActivityItemCount() { return mData.size(); }
    public boolean GetActivityItem(int nIndex, MyTrainActivityItem pItem) { return mData.get(nIndex, pItem); }
    /*课程内容*/
    public boolean IsRunning() { return mData.IsRunning(); }
    /** Loads one of the user's trainings (by its id): content, tab list and activities, as what 2. */
    public boolean GetTrainContent(String activityId) {
        // Paging is turned off before the request, and nothing in this class turns it back on for
        // later requests.
        mData.SetPaging(false);
        return mData.Request("mytrain_detail", "id", activityId);
    }
    public boolean GetTrainContentItem(MyTrainContentItem pItem) {
        // The result tells whether the engine held a loaded item, not whether Fill changed
        // anything in pItem.
        JSONObject o = mData.Item();
        CMContentList.Fill(pItem, o);
        return o != null;
    }
    public void Cancel() { mData.Cancel(); }
    /** Contents are not kept on the device, so there is nothing to load. */
    public boolean LoadFromDB() { return false; }
    /**
     * The mRef field initializer runs before the constructor body, so the reference stored here is
     * kept, and OnDone reads it at the moment a load ends.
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
