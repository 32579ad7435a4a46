package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Java side of a native category list. It keeps no Java cache, so items are read straight from
 * native code.
 */
public class CMQACategory {
    private static final String TAG = "CMQACategory-Java";
    /**
     * Runs listener calls on the main thread, whichever thread the native side calls back from.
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
                // Nothing is copied here, and every arg1 is forwarded as it is, 100 included.
                case 2:
                    if (m_pListener1 != null) {
                        m_pListener1.OnUpdateDataFinish(msg.arg1);
                    }
                    break;
                default:
                    Log.e(TAG, "[ CMQACategory handleMessage ] Unknown type: " + msg.what);
                    break;
            }
        }
    };
    private static CMQACategory gCMQACategory = null;
    /**
     * Created on the first call, and later calls return the same instance.
     */
    public static CMQACategory GetInstance()
    {
        if(null == gCMQACategory)
        {
            gCMQACategory = new CMQACategory();
        }
        return  gCMQACategory;
    }
    protected int mNativeObj = 0;
    private int mJniData = 0;

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;

    public void SetListener(final IMCommon.IMUpdateDataListener pListener) {
        m_pListener1 = pListener;
        nativeSetListener(pListener);
    }
    /**
     * Protected, so GetInstance is the usual way to get one. Native code holds only a weak
     * reference.
     */
    protected CMQACategory() {
        nativeConstructor(new WeakReference<>(this));
    }
    protected CMQACategory(int i) {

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
        CMQACategory pObj = ((WeakReference<CMQACategory>) ref).get();

        if (null == pObj) {
            Log.e(TAG, "CMQACategory obj from callback is null");
            return;
        }

        Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
        pObj.mHandler.sendMessage(m);
    }

    public native void nativeSetListener(Object listener1);
    public native void SetRequestType(int type);
    public native int GetItemCount();
    public native boolean IsRefresh();
    public native boolean Update(CMQACategoryItem item);
    public native boolean Refresh(CMQACategoryItem item);
    public native boolean RequestMore();
    public native boolean IsEnd();
    public native boolean IsRunning();
    public native void Cancel();
    public native boolean GetItem(int nIndex, CMQACategoryItem pItem);
    public native CMQACategoryItem GetTopItem(int nIndex);
    public native int TopItemCount();
    public native boolean UpdateData();
    public native void CancelUpdate();
    private native void nativeConstructor(Object object);
    private native void nativeDestructor();
}
