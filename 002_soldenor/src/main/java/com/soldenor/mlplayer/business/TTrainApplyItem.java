package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class TTrainApplyItem {
	protected int mNativeObj = 0;
	
    /**
     * Ignores handle and skips nativeConstructor, so mNativeObj stays 0; finalize still calls
     * nativeDestructor.
     */
    protected TTrainApplyItem(int handle) {}
    
    public TTrainApplyItem() {
    	// A weak reference lets this object be collected while native code holds it; callback
    	// resolves it back.
    	nativeConstructor(new WeakReference<TTrainApplyItem>(this));
    }

    /**
     * Runs on the finalizer thread at no fixed time after the object becomes unreachable.
     */
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor(Object weak);
    
    private native void nativeDestructor();

    public native boolean RequestInfo(); 
    public native boolean Update();
    public native boolean Refresh(); 
    public native boolean Apply();
    public native boolean CancelApply();
    public native boolean SetTrainID(String newValue);
    public native String GetTrainID();
    public native boolean SetID(String newValue);
    public native String GetID();
    public native boolean SetBusiness(String newValue);
    public native String GetBusiness();
    public native boolean SetOrganizer(String newValue);
    public native String GetOrganizer();
    public native boolean SetImage(String newValue);
    public native String GetImage();
    public native boolean SetTitle(String newValue); 
    public native String GetTitle(); 
    public native boolean SetDes(String newValue);
    public native String GetDes();
    public native boolean SetCategory(String newValue);
    public native String GetCategory();
    public native boolean SetAddress(String newValue);
    public native String GetAddress();
    public native boolean SetTrainDate(String newValue);
    public native String GetTrainDate();
    public native boolean SetApplyTime(String newValue);
    public native String GetApplyTime();
    public native boolean SetObject(String newValue);
    public native String GetObject();
    public native boolean SetFlag(String newValue);
    public native String GetFlag();
    public native boolean SetIsPass(int newValue);
    public native int GetIsPass();
    public native boolean SetState(String newValue);
    public native String GetState();
    public native boolean SetPlanPerson(String newValue);
    public native String GetPlanPerson();
    public native boolean SetAppliedTime(String newValue);
    public native String GetAppliedTime();
    public native boolean SetAppliedNum(int newValue);
    public native int GetAppliedNum();
    public native boolean SetEnableApply(int newValue);
    public native int GetEnableApply();
    public native boolean SetEnableCancelApply(int newValue);
    public native int GetEnableCancelApply();
    public native TTrainApplyItem CopyFromTTrainApplyItem(TTrainApplyItem other);
    public native void Cancel();
    
    /**
     * Nothing in Java calls this. Events for an already collected object are logged and dropped.
     */
    private static void callback(Object obj, int type, int data1, int data2) {
    	TTrainApplyItem pObj = ((WeakReference<TTrainApplyItem>) obj).get();
    	
        if (pObj == null) {
            Log.e(TAG, "TTrainApplyItem obj from callback is null");
            return;
        }

        // Posting to the main-looper handler delivers listener calls on the main thread; data2
        // becomes arg2, which no case reads.
        Message msg = pObj.mHandler.obtainMessage(type, data1, data2, null);
        pObj.mHandler.sendMessage(msg);
    }
    
    /**
     * Field initializers run before the constructor body, so this exists before nativeConstructor.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
    	@Override
        public void handleMessage(Message msg) {
    		// 1 and 2 go to listener1, 3 to listener2; listeners are read at delivery, so one set
    		// after posting still gets the event.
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
            	Log.e(TAG, "[ TTrainApplyItem handleMessage ] Unknown type: "+msg.what);
            	break;
    		}
    	}
    };
    private final static String TAG = "TTrainApplyItem-Java";
    
    private int mJniData = 0;
    
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    protected IMCommon.IMSimpleResultListener m_pListener2 = null;
    
    /**
     * handleMessage reads the Java fields; null for either stops those callbacks.
     */
    public void SetListener(IMCommon.IMUpdateDataListener pListener1, IMCommon.IMSimpleResultListener pListener2) {
    	m_pListener1 = pListener1;
    	m_pListener2 = pListener2;
    	nativeSetListener(pListener1, pListener2);
    }
    
    public native void nativeSetListener(Object obj1, Object obj2);
}
