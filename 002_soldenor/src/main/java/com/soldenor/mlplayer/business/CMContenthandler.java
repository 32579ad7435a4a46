package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Browser content with a main list and a head list, both copied from native code when an update
 * finishes.
 */
public class CMContenthandler{
	private static final String TAG = "CMContenthandler-Java";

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
   	 				// Copies only indices past the current size, so more pages append. A refresh
   	 				// starts over from 0.
   	 				int nOffset = mItems.size();
   	 	  			int ntotalcout = GetItemCount();
   	 	  			
   					if (IsRefresh()){
  		   	 	  		// on refresh, drop the old list and reload from the start
  		   	 	  		mItems.clear();
  		   	 	  		nOffset = 0;
  		   	 	  	}
   	 	  			
				    	int i = nOffset;
				    	for (; i < ntotalcout; i++){
				    		TBrowserItem pItem = null;
				    		// Model 0 builds a TClassItem and any other value a TCoursewareItem.
				    		// GetItem then fills that subclass.
				    		if(CMContenthandler.this.GetItemModel(i) == 0){
				    			pItem = new TClassItem();
				    		}else{
				    			pItem = new TCoursewareItem();
				    		}
				    		if (GetItem(i,pItem)) {
				    			mItems.add(pItem);
				    		}
				    	}
				    	
				    	// On refresh the head list is also cleared before refilling.
				    	if (IsRefresh()) {
		   	  				mHeadItems.clear();
		
		   	  			}
		   	 	  		
		   	 	  		// head items
		   	 	  		nOffset = mHeadItems.size();
		   	 	  		// Head items are appended the same way, from the current head list size.
		   	 	  		ntotalcout = GetHeadItemCount();
		   	 	  		
		   	 	  		for (i = nOffset; i < ntotalcout; i++){
		   	 	  			TBrowserItem pBItem = null;
					    		if(CMContenthandler.this.GetItemModel(i) == 0){
					    			pBItem = new TClassItem();
					    		}else{
					    			pBItem = new TCoursewareItem();
					    		}
		   	 	  			if (GetHeadItem(i,pBItem)) {
				    				mHeadItems.add(pBItem);
			    			}
		   	 	  		}
		   	 	  		
				    	// Status 100 updates both lists but does not notify the listener.
				    	if (msg.arg1 != 100){
				    		if (m_pListener1 != null){
					   				m_pListener1.OnUpdateDataFinish(msg.arg1);
					   			}
				    	}
				    	break; 
   	 			}			
   	 			// Rating results carry two values in arg1 and arg2 and go to the rating listener.
   	 			case 6:
   	 			{
   	 				if (m_pListener2 != null){
   	 					m_pListener2.OnRating(msg.arg1, msg.arg2);
   	 				}
   	 				break;
   	 			}
   	 			default:
   	 			{
   	 				Log.e(TAG, "[ CMContenthandler handleMessage ] Unknown type: " + msg.what);
   	 				break;
   	 			}
   	 		}
   	 	}
   	};
   	
 // 构造函数
	protected int	mNativeObj = 0;
	private int		mJniData = 0;
	
	
	protected CMContenthandler(int _nativeObj){
		
	}


	public CMContenthandler(){
		nativeConstructor(new WeakReference<CMContenthandler>(this));
	}


    @Override
	protected void finalize() throws Throwable {
        nativeDestructor();
	}
    private native void nativeConstructor(Object listenerWeak);
    private native void nativeDestructor();	
  
	private native boolean	GetItem(int nIndex, TBrowserItem item);
	private native int	GetItemCount();
	public native int GetItemModel(int index);
	
	private native boolean	GetHeadItem(int nIndex, TBrowserItem item);
	private native int	GetHeadItemCount();
	public native int GetHeadItemModel(int index);
	
	public native boolean IsRefresh();
	public native boolean Refresh(TBrowserItem item);
	public native boolean IsRunning();
	
	
	public native void SetRequestType(int type);

	public native boolean RequestMore();
	public native boolean IsEnd();
	
	public native boolean Update(TBrowserItem item);
	
	public native void Cancel();
	
	public native boolean Rating(String kpoint);
	public native boolean RatingCourseinfo(String Cid);
	
	// called from native code; forwards the event to the main thread
	private static void callback(Object ref, int type, int status, int updatemsg) {
		CMContenthandler pObj = (CMContenthandler)((WeakReference)ref).get();
		if (pObj == null){
			Log.e(TAG, "CMContenthandler obj from callback is null");
		}else{
			Message m = pObj.mHandler.obtainMessage(type,status,updatemsg,null);
			pObj.mHandler.sendMessage(m);
		}		
   	}
	
	protected 	IMCommon.IMUpdateDataListener	m_pListener1 = null;
	protected 	IMCommon.IMRatingListener	m_pListener2 = null;

	
	/**
	 * Both listeners are kept for the Java handler and also passed to native code.
	 */
	public void SetListener(IMCommon.IMUpdateDataListener pListener, IMCommon.IMRatingListener pRatingListener){
		m_pListener1 = pListener;
		m_pListener2 = pRatingListener;
		
		nativeSetListener(pListener, pRatingListener);
	}
	
	public native void nativeSetListener(Object mListener, Object mLister2);
	
	
	/**
	 * Changed only by the main-thread handler. Each list holds what the last finished update
	 * produced.
	 */
	private ArrayList<TBrowserItem>          mItems = new ArrayList<TBrowserItem>();
	private ArrayList<TBrowserItem>          mHeadItems = new ArrayList<TBrowserItem>();
	
	public int  size(){
		return this.mItems.size();
	}
	
	/**
	 * nIndex must lie from 0 to size() - 1.
	 */
	public TBrowserItem  get(int nIndex){
		return	this.mItems.get(nIndex);
	}
	
	public int  head_size(){
		return this.mHeadItems.size();
	}
	
	public TBrowserItem  head_get(int nIndex){
		return	this.mHeadItems.get(nIndex);
	}
}
