package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Unlike the list classes, this keeps no Java copy of its items. GetItem and GetItemCount are
 * public and read native directly each time.
 */
public class TRootItem
{
    private static final String TAG = "TRootItem-Java";

    protected int mNativeObj = 0;
    private int mJniData = 0; //used by native code

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    
    /**
     * Creates no native object, leaving that to a subclass.
     */
    protected TRootItem(int nativeObj) {
    }
    
    public TRootItem() {
        // A weak reference lets this item be collected while native requests are outstanding.
        nativeConstructor(new WeakReference<TRootItem>(this));
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public void SetListener(IMCommon.IMUpdateDataListener pListener){
        m_pListener1 = pListener;
        nativeSetListener(pListener);
    }

    private native void nativeConstructor(Object ref);
    private native void nativeDestructor();
    public native void nativeSetListener(Object listener);
    
    public native String GetType();
    public native boolean SetType(String value);
    
    public native String GetCategoryId();
    public native boolean SetCategoryId(String value);
    public native String GetCategoryName();
    public native boolean SetCategoryName(String value);

    // 获取root中item 
    public native boolean GetItem(int nIndex, TRecommendItem pItem);

    // 获取root中的item 个数
    public native int GetItemCount();
    
    public native boolean IsRunning();
    public native void Cancel();
    
    public native boolean RequestMore();

    public native boolean Refresh(TRecommendItem pReferenceItem);

    public native boolean IsEnd();

    public native boolean IsRefresh();

    public native boolean Update(TRecommendItem pRecommendItem);

    public native void SetRequestType(int nRequestType);
    
    
    // called by JNI
    private static void callback(Object ref, int what, int arg1, int arg2) {
        // Runs on a native thread. Events are posted to the main looper, and dropped once the item
        // is collected.
        TRootItem pObj = (TRootItem) ((WeakReference) ref).get();
        if (pObj == null) {
            Log.e(TAG, "TRootItem obj from callback is null");
            return;
        }
        
        Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
        pObj.mHandler.sendMessage(m);
    }
    
    // 在主线程中运行callback
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 1: { // 进度
                if (m_pListener1 != null){
                    m_pListener1.OnUpdateDataProgress(msg.arg1);
                 }
            } break;
                
            case 2: { // 完成
                // Every result is forwarded, ESuccessCache included, because there is no Java-side
                // copy to update first.
                if (m_pListener1 != null){
                    m_pListener1.OnUpdateDataFinish(msg.arg1);
                 }
            } break;
                
            default: {
                Log.e(TAG, "[ TRootItem handleMessage ] Unknown type: " + msg.what);

            } break;
            }
        }
    };
}
