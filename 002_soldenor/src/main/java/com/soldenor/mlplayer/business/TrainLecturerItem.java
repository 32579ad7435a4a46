/*
 * Loads one lecturer's profile and keeps it as plain fields. RequestInfo records the owner ID in
 * mID and sends it through the shared CMContentList. The reply refills the fields from its "item"
 * object and posts code 2, via a weak reference, to a main-looper Handler that calls the update
 * listener's finish method. Update and Refresh resend with the stored mID, so they need a prior
 * RequestInfo or SetID.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

public class TrainLecturerItem {
	protected int mNativeObj = 0;
	
    /**
     * Leaves mRef null; only the public constructor stores the weak reference that callback needs.
     */
    protected TrainLecturerItem(int handle) {}
    
    public TrainLecturerItem() {
    	nativeConstructor(new WeakReference<TrainLecturerItem>(this));
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private void nativeConstructor(Object weak) { mRef = weak; }
    
    private void nativeDestructor() {}

    /** Loads the lecturer's profile; the answer comes as what 2. */
    public boolean RequestInfo(String ownerID) {
        // Stored before sending so later Update and Refresh calls repeat the same lookup; SetID
        // changes what they send.
        mID = ownerID;
        mData.Send("train_lecturer", new CMEngine.Reply() {
            @Override
            public void OnReply(int nResult, JSONObject data) {
                CMContentList.Fill(TrainLecturerItem.this, data.optJSONObject("item"));
                // Always code 2, so every reply reaches OnUpdateDataFinish with nResult as its
                // value, after the fields are refilled.
                callback(mRef, 2, nResult, 0);
            }
        }, "id", ownerID);
        // Returns true as soon as the request is handed off; failure shows only in nResult.
        return true;
    }
    /**
     * Update and Refresh are aliases that resend with the current mID.
     */
    public boolean Update() { return RequestInfo(mID); }
    public boolean Refresh() { return RequestInfo(mID); }
    public boolean SetName(String newValue) { mName = newValue; return true; }
    public String GetName() { return mName; } 
    public boolean SetDesc(String newValue) { mDesc = newValue; return true; }
    public String GetDesc() { return mDesc; } 
    public boolean SetCategory(String newValue) { mCategory = newValue; return true; }
    public String GetCategory() { return mCategory; }
    public boolean SetCorporation(String newValue) { mCorporation = newValue; return true; }
    public String GetCorporation() { return mCorporation; }
    public String GetRank() { return mRank; }
    public boolean SetRank(String value) { mRank = value; return true; }
    public boolean SetID(String newValue) { mID = newValue; return true; }
    public String GetID() { return mID; }
    public boolean SetIcon(String newValue) { mIcon = newValue; return true; }
    public String GetIcon() { return mIcon; }
    /**
     * Returns this so the call can be chained; CMContentList.Copy receives lecturer first and this
     * second.
     */
    public TrainLecturerItem CopyFromTrainLecturerItem(TrainLecturerItem lecturer) { CMContentList.Copy(lecturer, this); return this; }
    /**
     * Delegates to mData, the same instance RequestInfo sends through.
     */
    public void Cancel() { mData.Cancel(); }
    
    private static void callback(Object obj, int type, int data1, int data2) {
    	// The unchecked cast relies on obj being the WeakReference stored by the public
    	// constructor.
    	TrainLecturerItem pObj = ((WeakReference<TrainLecturerItem>) obj).get();
    	
        if (pObj == null) {
            Log.e(TAG, "TrainLecturerItem obj from callback is null");
            return;
        }

        Message msg = pObj.mHandler.obtainMessage(type, data1, data2, null);
        pObj.mHandler.sendMessage(msg);
    }
    
    /**
     * Has no case 3, since this class keeps no result listener; any other code is only logged.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
    	@Override
        public void handleMessage(Message msg) {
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
     * Takes only the update listener, which the Handler reads when each message is handled;
     * nativeSetListener is empty here.
     */
    public void SetListener(IMCommon.IMUpdateDataListener pListener1) {
    	m_pListener1 = pListener1;
    	nativeSetListener(pListener1);
    }
    
    public void nativeSetListener(Object obj1) {}

    private Object mRef = null;
    private final CMContentList mData = new CMContentList(null);
    private String mName = "";
    private String mDesc = "";
    private String mCategory = "";
    private String mCorporation = "";
    private String mRank = "";
    private String mID = "";
    private String mIcon = "";
}
