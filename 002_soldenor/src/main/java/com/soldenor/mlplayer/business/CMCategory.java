package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Shared Java side of the native category list. Native events come in through callback and reach
 * the listener on the main thread.
 */
public class CMCategory{
	private static final String TAG = "CMCategory-Java";
	private static CMCategory gCMCategory = null;

	/**
	 * what 1 carries progress and 2 the finish result, both in arg1. Any other type is only
	 * logged.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
   	 	@Override
   	 	public void handleMessage(Message msg) {
   	 		switch (msg.what)
   	 		{
   	 			case 1:
   	 			{
   	 				if (m_pListener1 != null){
   	 					m_pListener1.OnUpdateDataProgress(msg.arg1);
   	 				}
   	 				break;
   	 			}				
   	 			case 2:
   	 			{
   	 				if (m_pListener1 != null){
   	 					m_pListener1.OnUpdateDataFinish(msg.arg1);
   	 				}
   	 				break;
   	 			}		

   	 			default:
   	 			{
   	 				Log.e(TAG, "[ CMCategory handleMessage ] Unknown type: " + msg.what);
   	 				break;
   	 			}
   	 		}
   	 	}
   	};

	/**
	 * Lazy singleton without locking, so call it from a single thread.
	 */
	public static CMCategory GetInstance() {
		if (gCMCategory == null) {
			gCMCategory = new CMCategory();
		}
		
		return gCMCategory;
	}
	protected int	mNativeObj = 0;
	private int		mJniData = 0;
	
	protected CMCategory(){
		nativeConstructor(new WeakReference<CMCategory>(this));
	}
	
	/**
	 * Creates no native object, so mNativeObj stays 0.
	 */
	protected CMCategory(int _nativeObj){
		
	}

    @Override
	protected void finalize() throws Throwable {
        nativeDestructor();
	}
    private native void nativeConstructor(Object listenerWeak);
    private native void nativeDestructor();	
  
    public native void Cancel();
	public native boolean UpdateData();
	public native boolean RequestMore();
	public native boolean IsEnd();
	public native boolean IsRunning();
	public native void SetRequestType(int type);
	public native boolean IsRefresh();
	
	public native int GetItemCount();
	public native boolean GetItem(int nIndex, CMCategoryItem item);

	
	public native int TopItemCount();
	public native CMCategoryItem GetTopItem(int index);
	
	public native boolean Refresh(CMCategoryItem item);
	public native boolean Update(CMCategoryItem item);
	
	// called from native code; forwards the event to the main thread
	private static void callback(Object ref, int type, int status, int updatemsg) {
		// Native code holds only a weak reference. If the wrapper has been collected, the event is
		// logged and dropped.
		CMCategory pObj = (CMCategory)((WeakReference)ref).get();
		if (pObj == null){
			Log.e(TAG, "CMCategory obj from callback is null");
		}else{
			Message m = pObj.mHandler.obtainMessage(type,status,updatemsg,null);
			pObj.mHandler.sendMessage(m);
		}		
   	}
	
	
	protected IMCommon.IMUpdateDataListener	m_pListener1 = null;
	/**
	 * The listener is kept for the Java handler and also handed to native code.
	 */
	public void SetListener(IMCommon.IMUpdateDataListener pListener){
		m_pListener1 = pListener;
		
		nativeSetListener(pListener);
	}

	public native void nativeSetListener(Object mLister);
};
