package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Java side of a native recommendation list. Update results are copied into mItems for size() and
 * get().
 */
public class CMRecommend {
    private static final String TAG = "CMRecommend-Java";
    /**
     * Bound to the main looper, so listener calls and every change to mItems run on the main
     * thread.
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
                    // Fetches only the new tail. With 5 items cached and a native count of 12,
                    // indices 5 to 11 are read. A refresh clears the cache and starts again at 0.
                    int start = mItems.size();
                    int end = GetItemCount();

                    boolean bContentReload = IsRefresh();
                    if (bContentReload) {
                        start = 0;
                        mItems.clear();
                    }

                    for (int i = start; i < end; ++i) {
                        TRootItem pItem = new TRootItem();
                        // Items that GetItem returns false for are not added.
                        if (GetItem(i, pItem)) {
                            mItems.add(pItem);
                        }
                    }

                    // When arg1 is 100 the items are still merged, but the finish callback is
                    // skipped.
                    if (msg.arg1 != 100) {
                        if (m_pListener1 != null) {
                            m_pListener1.OnUpdateDataFinish(msg.arg1);
                        }
                    }
                }
                break;
                default:
                    Log.e(TAG, "[ CMRecommend handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };

    protected int mNativeObj = 0;
    private int mJniData = 0;

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;

    private ArrayList<TRootItem> mItems = new ArrayList<>();

    public int size() {
        return mItems.size();
    }

    public TRootItem get(int nIndex) {
        return mItems.get(nIndex);
    }

    public void SetListener(final IMCommon.IMUpdateDataListener pListener) {
        m_pListener1 = pListener;
        nativeSetListener(pListener);
    }
    public CMRecommend() {
        // Native code gets only a weak reference, so it does not keep this object alive.
        nativeConstructor(new WeakReference<>(this));
    }

    /**
     * Creates no native object, because nativeConstructor is not called.
     */
    protected CMRecommend(int i)
    {

    }

    @Override
    protected void finalize()
            throws Throwable {
        nativeDestructor();
    }

    /**
     * Called from native code. Events for an object that has been collected are logged and
     * dropped.
     */
    private static void callback(Object ref, int what, int arg1, int arg2) {
        CMRecommend pObj = ((WeakReference<CMRecommend>) ref).get();

        if (null == pObj) {
            Log.e(TAG, "CMRecommend obj from callback is null");
            return;
        }

        Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
        pObj.mHandler.sendMessage(m);
    }

    public native void nativeSetListener(Object listener1);
    private native boolean GetItem(int index, TRootItem pItem);
    private native int GetItemCount();
    public native void SetRequestType(int type);
    public native int GetNewsItemCount();
    public native int GetSurveyItemCount();
    public native int GetExamItemCount();
    public native int GetCourseItemCount();
    public native int GetNewsItemIndex(int index);
    public native int GetCourseItemIndex(int index);
    public native int GetCourseItemIndex();
    public native int GetExamItemIndex();
    public native int GetTrainItemIndex();
    public native boolean IsRefresh();
    public native boolean Update(TRootItem title);
    public native boolean Refresh(TRootItem title);
    public native boolean Request();
    public native boolean RequestMore();
    public native boolean IsEnd();
    public native boolean IsRunning();
    public native void Cancel();
    private native void nativeConstructor(Object object);
    private native void nativeDestructor();
}
