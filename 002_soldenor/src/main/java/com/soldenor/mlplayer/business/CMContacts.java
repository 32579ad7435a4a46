package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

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
   	 	  			mEnd = mList.IsEnd();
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
    // The Java engine keeps its state in mList and needs no native object.
    private void nativeConstructor(Object listenerWeak) { }
    private void nativeDestructor() { }

	/** The engine's side of the list: search results page by page, or the recent contacts. */
	private final CMContentList mList = new CMContentList(new CMContentList.Done() {
		@Override
		public void OnDone(int nResult) {
			callback(new WeakReference<CMContacts>(CMContacts.this), 2, nResult, 0);
		}
	});
	private static final String RECENT = "contacts_recent.json";
	private static final int RECENT_MAX = 10;
	
	private int	GetItemCount() { return mList.size(); }
	private boolean	GetItem(int nIndex, TContactsItem item) { return Fill(mList.get(nIndex), item); }
	
	public boolean IsRefresh() { return mList.IsRefresh(); }
	/** Fills item from the list's copy of the same person; false if the list does not hold it. */
	public boolean Refresh(TContactsItem item) { return Fill(mList.Find("id", item.GetID()), item); }
	/** People whose name, department, organisation, position or numbers hold keywords. */
	public boolean Search(String keywords) { return mList.Request("contacts", "key", keywords); }
	/** Search as the user types: people whose name or a number starts with keywords. */
	public boolean QuickSearch(String keywords) { return mList.Request("contacts", "key", keywords, "quick", 1); }
	public boolean IsRunning() { return mList.IsRunning(); }
	/** 0 refresh, 2 normal load: the engine keeps no list cache, so both ask the server. */
	public void SetRequestType(int type) { }
	
	public boolean RequestById(String uid) { return mList.Request("contacts", "id", uid); }
	public boolean RequestByJid(String jid) { return mList.Request("contacts", "jid", jid); }

	public boolean RequestMore() { return mList.RequestMore(); }
	
	/** As of the last reported answer, like size() (the worker changes mList before the report). */
	public boolean IsEnd() { return mEnd; }
	private boolean mEnd = false;
	/** Puts an edited person into the list's copy; false if the list does not hold it. */
	public boolean Update(TContactsItem item) { return mList.Replace("id", item.Json()); }
	
	public void Cancel() { mList.Cancel(); }
	
	/** The members of a chat room. */
	public boolean RequestOccupantsList(String strGroupNumber) { return mList.Request("contacts", "room", strGroupNumber); }
	/** Whether the person is among the recent contacts kept on the device. */
	public boolean isAdded(TContactsItem citem) { return Recent(CMContentList.Load(RECENT), citem.GetID()) >= 0; }
	/** Lists the recent contacts kept on the device, latest first. */
	public boolean getRecentContacts() { return mList.Local(CMContentList.Load(RECENT)); }
	/** Puts a person first among the recent contacts kept on the device. */
	public boolean addRecentContact(TContactsItem item) {
		synchronized (CMContacts.class) {
			JSONArray all = CMContentList.Load(RECENT);
			JSONArray out = new JSONArray().put(item.Json());
			for (int i = 0; i < all.length() && out.length() < RECENT_MAX; i++) {
				if (!all.optJSONObject(i).optString("id").equals(item.GetID())) {
					out.put(all.optJSONObject(i));
				}
			}
			return CMContentList.Save(RECENT, out);
		}
	}

	private static int Recent(JSONArray all, String id) {
		for (int i = 0; i < all.length(); i++) {
			if (all.optJSONObject(i).optString("id").equals(id)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean Fill(JSONObject o, TContactsItem item) {
		if (o == null) {
			return false;
		}
		item.Fill(o);
		return true;
	}
	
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

	/** The listener lives in the Java field; the engine needs no copy. */
	public void nativeSetListener(Object mLister) { }
	
	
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
