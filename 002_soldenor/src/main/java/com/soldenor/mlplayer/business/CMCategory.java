package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The category tree loaded at login: its top items are the main tabs. The engine's worker reports
 * through callback, and the events reach the listener on the main thread. An online load keeps
 * the tree on the device (files/category.json), where an offline load reads it.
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
	private Object	mWeakThis = null;
	private volatile List<CMCategoryItem> mItems = new ArrayList<CMCategoryItem>();
	private volatile boolean mRunning = false;
	private int		mSeq = 0;
	private int		mRequestType = 0;
	
	protected CMCategory(){
		nativeConstructor(new WeakReference<CMCategory>(this));
	}
	
	/**
	 * Makes no weak reference for callback, so this instance never reports.
	 */
	protected CMCategory(int _nativeObj){
		
	}

    @Override
	protected void finalize() throws Throwable {
        nativeDestructor();
	}
    private void nativeConstructor(Object listenerWeak) {
    	mWeakThis = listenerWeak;
    }
    private void nativeDestructor() {
    }
  
    public synchronized void Cancel() {
    	mSeq++;
    	mRunning = false;
    	mHandler.removeMessages(2);
    }
	/**
	 * Loads the tree from the server (from the device when the session is offline) and reports
	 * 0 when it is in place; 8 offline without a kept tree.
	 */
	public synchronized boolean UpdateData() {
		final int seq = ++mSeq;
		mRunning = true;
		if (CMEngine.IsOffline()) {
			CMEngine.Run(new Runnable() {
				@Override
				public void run() {
					JSONArray items = null;
					try {
						items = new JSONArray(new String(CMEngine.Read(CacheFile()), "UTF-8"));
					} catch (Exception e) {
						Log.w(TAG, "no kept categories: " + e);
					}
					Loaded(seq, items == null ? IMCommon.TResult.ENotSupportOffline : IMCommon.TResult.ESuccess, items);
				}
			});
			return true;
		}
		CMEngine.Post("category", new CMEngine.Reply() {
			@Override
			public void OnReply(int nResult, JSONObject data) {
				JSONArray items = data.optJSONArray("items");
				if (nResult == IMCommon.TResult.ESuccess && items != null) {
					try {
						FileOutputStream out = new FileOutputStream(CacheFile());
						try {
							out.write(items.toString().getBytes("UTF-8"));
						} finally {
							out.close();
						}
					} catch (IOException e) {
						Log.w(TAG, "categories not kept: " + e);
					}
				} else if (nResult == IMCommon.TResult.ESuccess) {
					nResult = IMCommon.TResult.EProtocolFormatError;
				}
				Loaded(seq, nResult, items);
			}
		});
		return true;
	}
	/** The tree comes whole: there is never more to request. */
	public boolean RequestMore() {
		return false;
	}
	public boolean IsEnd() {
		return true;
	}
	public boolean IsRunning() {
		return mRunning;
	}
	public void SetRequestType(int type) {
		mRequestType = type;
	}
	/** Every load replaces the whole tree. */
	public boolean IsRefresh() {
		return true;
	}
	
	public int GetItemCount() {
		return mItems.size();
	}
	/** Copies the top item at nIndex into item. */
	public boolean GetItem(int nIndex, CMCategoryItem item) {
		CMCategoryItem found = GetTopItem(nIndex);
		if (found == null || item == null) {
			return false;
		}
		item.CopyFrom(found);
		return true;
	}

	
	public int TopItemCount() {
		return mItems.size();
	}
	/** The top item at index itself, or null when there is none (as for index -10). */
	public CMCategoryItem GetTopItem(int index) {
		List<CMCategoryItem> items = mItems;
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}
	
	/** Copies the tree's values for the item's ID back into item. */
	public boolean Refresh(CMCategoryItem item) {
		CMCategoryItem found = Find(mItems, item.GetID());
		if (found != null && found != item) {
			item.CopyFrom(found);
		}
		return found != null;
	}
	/** Writes the item's values into the tree's item of the same ID. */
	public boolean Update(CMCategoryItem item) {
		CMCategoryItem found = Find(mItems, item.GetID());
		if (found != null && found != item) {
			found.CopyFrom(item);
		}
		return found != null;
	}

	private static CMCategoryItem Find(List<CMCategoryItem> items, String id) {
		for (CMCategoryItem c : items) {
			if (c.GetID().equals(id)) {
				return c;
			}
			List<CMCategoryItem> children = new ArrayList<CMCategoryItem>();
			for (int i = 0; i < c.ChildItemCount(); i++) {
				children.add(c.GetChildItem(i));
			}
			CMCategoryItem found = Find(children, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** On the worker: puts a loaded tree in place and reports, unless the load was cancelled. */
	private synchronized void Loaded(int seq, int nResult, JSONArray items) {
		if (seq != mSeq) {
			return;
		}
		if (nResult == IMCommon.TResult.ESuccess) {
			List<CMCategoryItem> list = new ArrayList<CMCategoryItem>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject o = items.optJSONObject(i);
				if (o != null) {
					list.add(CMCategoryItem.FromJson(o));
				}
			}
			mItems = list;
		}
		mRunning = false;
		callback(mWeakThis, 2, nResult, 0);
	}

	private static File CacheFile() {
		return new File(CMEngine.App().getFilesDir(), "category.json");
	}

	// called from the engine's worker; forwards the event to the main thread
	private static void callback(Object ref, int type, int status, int updatemsg) {
		// The engine holds only a weak reference. If the wrapper has been collected (or none was
		// made), the event is logged and dropped.
		CMCategory pObj = ref == null ? null : (CMCategory)((WeakReference)ref).get();
		if (pObj == null){
			Log.e(TAG, "CMCategory obj from callback is null");
		}else{
			Message m = pObj.mHandler.obtainMessage(type,status,updatemsg,null);
			pObj.mHandler.sendMessage(m);
		}		
   	}
	
	
	protected IMCommon.IMUpdateDataListener	m_pListener1 = null;
	/**
	 * The listener is kept for the Java handler.
	 */
	public void SetListener(IMCommon.IMUpdateDataListener pListener){
		m_pListener1 = pListener;
		
		nativeSetListener(pListener);
	}

	public void nativeSetListener(Object mLister) {
	}
};
