package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Java side of the native comment requests. Events go to one of three listeners, chosen by message
 * type, on the main thread.
 */
public class CMComment{
	private static final String TAG = "CMComment-Java";

	/**
	 * Type 1 is progress, 2 is list finished, 3 is a simple request result, and 6 is a rating with
	 * two values. A null listener drops its events.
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
   	 			case 3:
   	 			{
   	 				if (m_pListener2 != null){
   	 					m_pListener2.OnRequestFinish(msg.arg1);
   	 				}
   	 				break;
   	 			}
   	 			case 6:
   	 			{
   	 				if (m_pListener3 != null){
   	 					m_pListener3.OnRating(msg.arg1, msg.arg2);
   	 				}
   	 				break;
   	 			}
   	 			default:
   	 			{
   	 				Log.e(TAG, "[ CMComment handleMessage ] Unknown type: " + msg.what);
   	 				break;
   	 			}
   	 		}
   	 	}
   	};
   	
	protected int	mNativeObj = 0;
	private int		mJniData = 0;

	/**
	 * Listeners are stored before the native object is created, so the earliest callbacks already
	 * find them. Any of them may be null.
	 */
	public CMComment(IMCommon.IMUpdateDataListener pListener, IMCommon.IMSimpleResultListener pListener2, IMCommon.IMRatingListener pListener3){
		m_pListener1 = pListener;
		m_pListener2 = pListener2;
		m_pListener3 = pListener3;
		
		nativeConstructor(new WeakReference<CMComment>(this));
	}
	
	/**
	 * Creates no native object and sets no listeners.
	 */
	protected CMComment(int _nativeObj){
		
	}

    @Override
	protected void finalize() throws Throwable {
        nativeDestructor();
	}
    private native void nativeConstructor(Object listenerWeak);
    private native void nativeDestructor();	
  
	public native boolean GetItem(int nIndex, TCommentItem item);
	public native int GetItemCount();
	
	public native boolean SendComment(String myuserid, String url, String message, String seed, boolean mIsprivate);
	public native boolean RequestCommentList(String myuserid, String url,String type);
	public native boolean CommentLike(String url, String itemid, String mytackback, String type);

	public native boolean RequestMore();
	public native boolean RequestBriefComment(String url, String urltype, String userid);
	
	public native boolean IsEnd();
	
	public native void Cancel();
	
	
	// called from native code; forwards the event to the main thread
	private static void callback(Object ref, int type, int status, int updatemsg) {
		// Native code holds only a weak reference, so an event for a collected wrapper is logged
		// and dropped.
		CMComment pObj = (CMComment)((WeakReference)ref).get();
		if (pObj == null){
			Log.e(TAG, "CMComment obj from callback is null");
		}else{
			Message m = pObj.mHandler.obtainMessage(type,status,updatemsg,null);
			pObj.mHandler.sendMessage(m);
		}		
   	}
	
	
	protected IMCommon.IMUpdateDataListener	m_pListener1 = null;
	protected IMCommon.IMSimpleResultListener	m_pListener2 = null;
	protected IMCommon.IMRatingListener	m_pListener3 = null;
};
