package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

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
   	 	  			mEnd = mList.IsEnd();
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
					    		if(CMContenthandler.this.GetHeadItemModel(i) == 0){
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
    // The Java engine keeps its state in mList and needs no native object.
    private void nativeConstructor(Object listenerWeak) { }
    private void nativeDestructor() { }

	/** The engine's side of the list: what the server answered, page by page. */
	final CMContentList mList = new CMContentList(new CMContentList.Done() {
		@Override
		public void OnDone(int nResult) {
			for (int i = 0; i < mList.size(); i++) {
				TBrowserItem.Cache(mList.get(i));
			}
			OnAnswer(nResult);
			callback(new WeakReference<CMContenthandler>(CMContenthandler.this), 2, nResult, 0);
		}
	});
  
	private boolean	GetItem(int nIndex, TBrowserItem item) { return Fill(mList.get(nIndex), item); }
	private int	GetItemCount() { return mList.size(); }
	public int GetItemModel(int index) { JSONObject o = mList.get(index); return o == null ? 0 : o.optInt("model"); }
	
	private boolean	GetHeadItem(int nIndex, TBrowserItem item) { return Fill(mList.head_get(nIndex), item); }
	private int	GetHeadItemCount() { return mList.head_size(); }
	public int GetHeadItemModel(int index) { JSONObject o = mList.head_get(index); return o == null ? 0 : o.optInt("model"); }
	
	public boolean IsRefresh() { return mList.IsRefresh(); }
	/** Fills item from the list's copy of the same item; false if the list does not hold it. */
	public boolean Refresh(TBrowserItem item) { return Fill(mList.Find("id", item.GetID()), item); }
	public boolean IsRunning() { return mList.IsRunning(); }
	
	
	/** 0 refresh, 2 normal load: the engine keeps no list cache, so both ask the server. */
	public void SetRequestType(int type) { }

	public boolean RequestMore() { return mList.RequestMore(); }
	/** As of the last update the listener heard (the list's rows follow only that update). */
	public boolean IsEnd() { return mEnd; }
	private boolean mEnd = false;
	
	/** Puts an edited item (comment count) into the list and the engine's cache. */
	public boolean Update(TBrowserItem item) {
		JSONObject o = item.Json();
		TBrowserItem.Cache(o);
		if (!mList.Replace("id", o)) {
			return false;
		}
		for (TBrowserItem i : mItems) {
			if (i.GetID().equals(item.GetID())) {
				i.Fill(o);
			}
		}
		for (TBrowserItem i : mHeadItems) {
			if (i.GetID().equals(item.GetID())) {
				i.Fill(o);
			}
		}
		return true;
	}
	
	public void Cancel() { mList.Cancel(); }
	
	/** Likes a course; the new like count and the result (-14 when liked before) come as type 6. */
	public boolean Rating(String kpoint) {
		final WeakReference<CMContenthandler> ref = new WeakReference<CMContenthandler>(this);
		mList.Send("rate", new CMEngine.Reply() {
			@Override
			public void OnReply(int nResult, JSONObject data) {
				callback(ref, 6, data.optInt("pv"), nResult);
			}
		}, "flag", "course", "id", kpoint);
		return true;
	}
	public boolean RatingCourseinfo(String Cid) { return Rating(Cid); }

	/** Called on the worker when an answer has been applied, before the callback. */
	void OnAnswer(int nResult) {
	}

	private static boolean Fill(JSONObject o, TBrowserItem item) {
		if (o == null) {
			return false;
		}
		item.Fill(o);
		return true;
	}
	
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
	
	/** The listeners live in the Java fields; the engine needs no copy. */
	public void nativeSetListener(Object mListener, Object mLister2) { }
	
	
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
