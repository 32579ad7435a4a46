/*
 * Holds one recommendation group: its type, category id and name, and its items as a JSONArray of
 * objects. GetItem reads an item out into a TRecommendItem by index, and Refresh does so by
 * matching "id"; Update writes one back in place. Fill and Json move the whole group to and from
 * JSON. callback posts progress and finish codes to a main-looper Handler that forwards them to
 * the listener.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

public class TRootItem
{
    private static final String TAG = "TRootItem-Java";

    protected int mNativeObj = 0;
    private int mJniData = 0; //used by native code

    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    
    protected TRootItem(int nativeObj) {
    }
    
    public TRootItem() {
        // The weak reference is passed to an empty nativeConstructor and not stored.
        nativeConstructor(new WeakReference<TRootItem>(this));
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    public void SetListener(IMCommon.IMUpdateDataListener pListener){
        m_pListener1 = pListener;
        nativeSetListener(pListener);
    }

    // The Java engine keeps the group in these fields and needs no native object.
    private void nativeConstructor(Object ref) { }
    private void nativeDestructor() { }
    /** The listener lives in the Java field; the engine needs no copy. */
    public void nativeSetListener(Object listener) { }

    private String mType = "";
    private String mCategoryId = "";
    private String mCategoryName = "";
    private JSONArray mItems = new JSONArray();
    
    public String GetType() { return mType; }
    public boolean SetType(String value) { mType = value; return true; }
    
    public String GetCategoryId() { return mCategoryId; }
    public boolean SetCategoryId(String value) { mCategoryId = value; return true; }
    public String GetCategoryName() { return mCategoryName; }
    public boolean SetCategoryName(String value) { mCategoryName = value; return true; }

    // 获取root中item 
    public synchronized boolean GetItem(int nIndex, TRecommendItem pItem) {
        // optJSONObject gives null for an index out of range or an entry that is not an object, so
        // both cases return false and leave pItem unchanged.
        JSONObject o = mItems.optJSONObject(nIndex);
        if (o == null) {
            return false;
        }
        pItem.Fill(o);
        return true;
    }

    // 获取root中的item 个数
    public synchronized int GetItemCount() { return mItems.length(); }
    
    // A group comes whole with CMRecommend's answer: it makes no request of its own.
    public boolean IsRunning() { return false; }
    public void Cancel() { }
    
    public boolean RequestMore() { return false; }

    /** Fills the item from the group's copy of the item with the same id; false if none. */
    public synchronized boolean Refresh(TRecommendItem pReferenceItem) {
        // Linear search; the first entry whose "id" equals the item's id wins, so duplicate ids
        // always resolve to the earliest one.
        for (int i = 0; i < mItems.length(); i++) {
            if (mItems.optJSONObject(i).optString("id").equals(pReferenceItem.GetId())) {
                pReferenceItem.Fill(mItems.optJSONObject(i));
                return true;
            }
        }
        return false;
    }

    public boolean IsEnd() { return true; }

    public boolean IsRefresh() { return false; }

    /** Puts an edited item into the group in place of the one with the same id; false if none. */
    public synchronized boolean Update(TRecommendItem pRecommendItem) {
        for (int i = 0; i < mItems.length(); i++) {
            if (mItems.optJSONObject(i).optString("id").equals(pRecommendItem.GetId())) {
                try {
                    // Replaces the entry at i with the item's full JSON, so any keys the stored
                    // object had beyond TRecommendItem's are lost.
                    mItems.put(i, pRecommendItem.Json());
                } catch (JSONException e) {
                    // Returns false without changing the array if put fails.
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    public void SetRequestType(int nRequestType) { }

    /**
     * Fill and the readers share the object's lock, so a Refresh or Update loop never sees mItems
     * swapped halfway.
     */
    synchronized void Fill(JSONObject o) {
        mType = o.optString("type");
        mCategoryId = o.optString("categoryid");
        mCategoryName = o.optString("categoryname");
        // A missing "items" value, or one that is not an array, leaves an empty group rather than
        // null, so GetItemCount returns 0.
        mItems = o.optJSONArray("items") == null ? new JSONArray() : o.optJSONArray("items");
    }

    synchronized JSONObject Json() {
        try {
            // Keys match those Fill reads, so Json then Fill gives back the same group.
            return new JSONObject().put("type", mType).put("categoryid", mCategoryId)
                    .put("categoryname", mCategoryName).put("items", mItems);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
    
    
    // called by JNI
    private static void callback(Object ref, int what, int arg1, int arg2) {
        // A collected group gives null here; the message is then logged and dropped.
        TRootItem pObj = (TRootItem) ((WeakReference) ref).get();
        if (pObj == null) {
            Log.e(TAG, "TRootItem obj from callback is null");
            return;
        }
        
        // The handler runs on the main looper, so the listener is called on the main thread.
        Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
        pObj.mHandler.sendMessage(m);
    }
    
    // 在主线程中运行callback
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 1: { // 进度
                if (m_pListener1 != null){
                    m_pListener1.OnUpdateDataProgress(msg.arg1);
                 }
            } break;
                
            case 2: { // 完成
                // Unlike the list classes, every finish code, ESuccessCache included, is passed
                // on.
                if (m_pListener1 != null){
                    m_pListener1.OnUpdateDataFinish(msg.arg1);
                 }
            } break;
                
            default: {
                Log.e(TAG, "[ TRootItem handleMessage ] Unknown type: " + msg.what);

            } break;
            }
        }
    };
}
