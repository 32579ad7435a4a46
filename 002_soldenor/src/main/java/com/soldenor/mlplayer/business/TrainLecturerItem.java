package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Unlike the other callback classes, only update events are handled; there is no result listener.
 */
public class TrainLecturerItem {
	protected int mNativeObj = 0;
	
    /**
     * Ignores handle and skips nativeConstructor; mNativeObj stays 0.
     */
    protected TrainLecturerItem(int handle) {}
    
    public TrainLecturerItem() {
    	nativeConstructor(new WeakReference<TrainLecturerItem>(this));
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor(Object weak);
    
    private native void nativeDestructor();

    public native boolean RequestInfo(String ownerID); 
    public native boolean Update();
    public native boolean Refresh(); 
    public native boolean SetName(String newValue);
    public native String GetName(); 
    public native boolean SetDesc(String newValue);
    public native String GetDesc(); 
    public native boolean SetCategory(String newValue);
    public native String GetCategory();
    public native boolean SetCorporation(String newValue);
    public native String GetCorporation();
    public native String GetRank();
    public native boolean SetRank(String value);
    public native boolean SetID(String newValue);
    public native String GetID();
    public native boolean SetIcon(String newValue);
    public native String GetIcon();
    public native TrainLecturerItem CopyFromTrainLecturerItem(TrainLecturerItem lecturer);
    public native void Cancel();
    
    /**
     * Not called from Java; events for a collected object are logged and dropped.
     */
    private static void callback(Object obj, int type, int data1, int data2) {
    	TrainLecturerItem pObj = ((WeakReference<TrainLecturerItem>) obj).get();
    	
        if (pObj == null) {
            Log.e(TAG, "TrainLecturerItem obj from callback is null");
            return;
        }

        // Delivers on the main thread via the main-looper handler; data2 rides in arg2 and is
        // never read.
        Message msg = pObj.mHandler.obtainMessage(type, data1, data2, null);
        pObj.mHandler.sendMessage(msg);
    }
    
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
    	@Override
        public void handleMessage(Message msg) {
    		// Type 3, handled by the other item classes, falls to default here and is only logged.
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
    		default:
            	Log.e(TAG, "[ TrainLecturerItem handleMessage ] Unknown type: "+msg.what);
            	break;
    		}
    	}
    };
    private final static String TAG = "TrainLecturerItem-Java";
    
    private int mJniData = 0;
    
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    
    /**
     * Only one listener; handleMessage reads this field at delivery time.
     */
    public void SetListener(IMCommon.IMUpdateDataListener pListener1) {
    	m_pListener1 = pListener1;
    	nativeSetListener(pListener1);
    }
    
    public native void nativeSetListener(Object obj1);
}
