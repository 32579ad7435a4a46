package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Contacts list. Each finished update copies native items into a Java list, which size() and get()
 * then read.
 */
public class CMContacts {
	private static final String TAG = "CMContacts-Java";
	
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
   	 		       	// Only indices from the current list size onward are copied, so RequestMore
   	 		       	// pages extend the list. With 20 held and a native count of 40, items 20 to 39
   	 		       	// are added.
   	 		       	int nOffset = mItems.size();
   	 	  			int ntotalcout = GetItemCount();
   	 	  			// on refresh, reload the list from the start
   	 	  			if (IsRefresh()){
   	 	  				mItems.clear();
   						nOffset = 0;
   	   	 	  		}
   	 	  			// fetch the items not yet in the list
				    	int i = nOffset;
				    	for (; i < ntotalcout; i++){
				    		TContactsItem pItem = new TContactsItem();
				    		// Items the native side fails to fill are skipped, so a Java index can
				    		// differ from the native index.
				    		if (GetItem(i,pItem)) {
				    			mItems.add(pItem);
				    		}
				    	}
				    	// Status 100 still updates the list but does not notify the listener.
				    	if (msg.arg1 != 100){
				    		if (m_pListener1 != null){
					   				m_pListener1.OnUpdateDataFinish(msg.arg1);
					   			}
				    	}
				    	break;
   	 			}			
   	 			default:
   	 			{
   	 				Log.e(TAG, "[ CMContacts handleMessage ] Unknown type: " + msg.what);
   	 				break;
   	 			}
   	 		}
   	 	}
   	};
   	
	protected int	mNativeObj = 0;
	private int		mJniData = 0;
	
	protected CMContacts(int _nativeObj){
		
	}

	/**
	 * The listener is stored before the native object exists, so the first callbacks can reach it.
	 */
	public CMContacts(IMCommon.IMUpdateDataListener pListener){
		m_pListener1 = pListener;
		nativeConstructor(new WeakReference<CMContacts>(this));
	}
	
    @Override
	protected void finalize() throws Throwable {
        nativeDestructor();
	}
    private native void nativeConstructor(Object listenerWeak);
    private native void nativeDestructor();	
  
	
	private native int	GetItemCount();
	private native boolean	GetItem(int nIndex, TContactsItem item);
	
	public native boolean IsRefresh();
	public native boolean Refresh(TContactsItem item);
	public native boolean Search(String keywords);
	public native boolean QuickSearch(String keywords);
	public native boolean IsRunning();
	public native void SetRequestType(int type);
	
	public native boolean RequestById(String uid);
	public native boolean RequestByJid(String jid);

	public native boolean RequestMore();
	
	public native boolean IsEnd();
	public native boolean Update(TContactsItem item);
	
	public native void Cancel();
	
	public native boolean RequestOccupantsList(String strGroupNumber);
	public native boolean isAdded(TContactsItem citem);
	public native boolean getRecentContacts();
	public native boolean addRecentContact(TContactsItem item);
	
	// called from native code; forwards the event to the main thread
	private static void callback(Object ref, int type, int status, int updatemsg) {
		CMContacts pObj = (CMContacts)((WeakReference)ref).get();
		if (pObj == null){
			Log.e(TAG, "CMContacts obj from callback is null");
		}else{
			Message m = pObj.mHandler.obtainMessage(type,status,updatemsg,null);
			pObj.mHandler.sendMessage(m);
		}		
   	}
	
	protected IMCommon.IMUpdateDataListener	m_pListener1 = null;
	public void SetListener(IMCommon.IMUpdateDataListener pListener){
		m_pListener1 = pListener;
		nativeSetListener(pListener);
	}

	public native void nativeSetListener(Object mLister);
	
	
	/**
	 * Changed only by the main-thread handler. Read it on the main thread too.
	 */
	private ArrayList<TContactsItem>          mItems = new ArrayList<TContactsItem>();
	
	public int  size(){
		return this.mItems.size();
	}
	
	public TContactsItem  get(int nIndex){
			return	this.mItems.get(nIndex);
	}
};
