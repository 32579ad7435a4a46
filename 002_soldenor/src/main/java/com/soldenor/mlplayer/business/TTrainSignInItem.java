package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class TTrainSignInItem {
	protected int mNativeObj = 0;
	
    /**
     * Ignores handle and skips nativeConstructor, so mNativeObj stays 0.
     */
    protected TTrainSignInItem(int handle) {}
    
    /**
     * The weak reference lets this object be collected while native code still holds it; callback
     * resolves it back.
     */
    public TTrainSignInItem() {
    	nativeConstructor(new WeakReference<TTrainSignInItem>(this));
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor(Object weak);
    
    private native void nativeDestructor();

    public native boolean RequestInfo(); 
    public native boolean Update();
    public native boolean Refresh(); 
    /**
     * Both coordinates are passed as String, not numbers.
     */
    public native boolean SignInTrain(String lat, String lng);
    public native boolean SetTrainID(String value);
    public native String GetTrainID();
    public native boolean SetID(String value);
    public native String GetID();
    public native boolean SetMode(int value);
    public native int GetMode();
    public native boolean SetTitle(String value); 
    public native String GetTitle(); 
    public native boolean SetImageURL(String value);
    public native String GetImageURL();
    public native boolean SetTrainName(String value);
    public native String GetTrainName();
    public native boolean SetTime(String value);
    public native String GetTime();
    public native boolean SetAddress(String value);
    public native String GetAddress();
    public native boolean SetFlag(String value);
    public native String GetFlag();
    public native boolean SetSignInTime(String value);
    public native String GetSignInTime();
    public native boolean SetSignInNum(int value);
    public native int GetSignInNum();
    public native TTrainSignInItem CopyFromTTrainSignInItem(TTrainSignInItem other);
    public native void Cancel();
    
    /**
     * Not called from Java. Events arriving after this object was collected are logged and
     * dropped.
     */
    private static void callback(Object obj, int type, int data1, int data2) {
    	TTrainSignInItem pObj = ((WeakReference<TTrainSignInItem>) obj).get();
    	
        if (pObj == null) {
            Log.e(TAG, "TTrainSignInItem obj from callback is null");
            return;
        }

        // The main-looper handler moves listener calls onto the main thread; only arg1 reaches a
        // listener, data2 is carried unused.
        Message msg = pObj.mHandler.obtainMessage(type, data1, data2, null);
        pObj.mHandler.sendMessage(msg);
    }
    
    /**
     * Built by a field initializer, so it exists before the constructor body calls
     * nativeConstructor.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
    	@Override
        public void handleMessage(Message msg) {
    		// Type 3 goes to listener2, 1 and 2 to listener1; a null listener silently drops its
    		// events.
    		switch(msg.what) {
    		case 1:
    			{
    				if(m_pListener1 != null) {
    	    			m_pListener1.OnUpdateDataProgress(msg.arg1);
    	    		}
    			}
    			break;
    		case 2:
    			{
    				if(m_pListener1 != null) {
    	    			m_pListener1.OnUpdateDataFinish(msg.arg1);
    	    		}
    			}
    			break;
    		case 3:
    			{
    				if(m_pListener2 != null) {
    					m_pListener2.OnRequestFinish(msg.arg1);
    				}
    			}
    			break;
    		default:
            	Log.e(TAG, "[ TTrainSignInItem handleMessage ] Unknown type: "+msg.what);
            	break;
    		}
    	}
    };
    private final static String TAG = "TTrainSignInItem-Java";
    
    private int mJniData = 0;
    
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    protected IMCommon.IMSimpleResultListener m_pListener2 = null;
    
    public void SetListener(IMCommon.IMUpdateDataListener pListener1, IMCommon.IMSimpleResultListener pListener2) {
    	m_pListener1 = pListener1;
    	m_pListener2 = pListener2;
    	nativeSetListener(pListener1, pListener2);
    }
    
    public native void nativeSetListener(Object obj1, Object obj2);

}
