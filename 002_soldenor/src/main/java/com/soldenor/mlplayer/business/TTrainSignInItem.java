/*
 * Holds one training sign-in task and sends the requests that load it or sign the user in, either
 * by location or by code. Ask forwards its key/value pairs to the shared CMContentList and refills
 * the fields from the reply's "item" object. It then posts the result code, via a weak reference,
 * to a main-looper Handler. Loading reports to the update listener as code 2; both sign-in calls
 * report to the result listener as code 3. RequestInfo and SignInTrain send mID, so it must be set
 * first.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

public class TTrainSignInItem {
	protected int mNativeObj = 0;
	
    /**
     * Only the no-argument constructor stores the weak reference that callback reads; this one
     * leaves mRef null.
     */
    protected TTrainSignInItem(int handle) {}
    
    public TTrainSignInItem() {
    	nativeConstructor(new WeakReference<TTrainSignInItem>(this));
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private void nativeConstructor(Object weak) { mRef = weak; }
    
    private void nativeDestructor() {}

    /** Loads this sign-in task by its ID; the answer comes as what 2. */
    public boolean RequestInfo() { return Ask(2, "train_signin_info", "id", mID); }
    /**
     * Update and Refresh are aliases that resend the info request for the current mID.
     */
    public boolean Update() { return RequestInfo(); }
    public boolean Refresh() { return RequestInfo(); }
    /**
     * Sends mID with the latitude and longitude strings passed through unchanged; no format or
     * range is checked here.
     */
    public boolean SignInTrain(String lat, String lng) { return Ask(3, "train_signin", "id", mID, "lat", lat, "lng", lng); }
    /**
     * Signs in with a scanned sign-in code instead of a place; the answer (what 3) also fills this
     * item with the task the code belongs to, so GetID() names it.
     */
    public boolean SignInTrainByCode(String code) { return Ask(3, "train_signin", "code", code); }
    /**
     * No request in this class sends mTrainID; it is only stored and read back.
     */
    public boolean SetTrainID(String value) { mTrainID = value; return true; }
    public String GetTrainID() { return mTrainID; }
    public boolean SetID(String value) { mID = value; return true; }
    public String GetID() { return mID; }
    /**
     * Mode is a plain int starting at 0; this class gives its values no meaning.
     */
    public boolean SetMode(int value) { mMode = value; return true; }
    public int GetMode() { return mMode; }
    public boolean SetTitle(String value) { mTitle = value; return true; } 
    public String GetTitle() { return mTitle; } 
    public boolean SetImageURL(String value) { mImageURL = value; return true; }
    public String GetImageURL() { return mImageURL; }
    public boolean SetTrainName(String value) { mTrainName = value; return true; }
    public String GetTrainName() { return mTrainName; }
    public boolean SetTime(String value) { mTime = value; return true; }
    public String GetTime() { return mTime; }
    public boolean SetAddress(String value) { mAddress = value; return true; }
    public String GetAddress() { return mAddress; }
    public boolean SetFlag(String value) { mFlag = value; return true; }
    public String GetFlag() { return mFlag; }
    public boolean SetSignInTime(String value) { mSignInTime = value; return true; }
    public String GetSignInTime() { return mSignInTime; }
    public boolean SetSignInNum(int value) { mSignInNum = value; return true; }
    public int GetSignInNum() { return mSignInNum; }
    /**
     * Returns this so the call can be chained; CMContentList.Copy receives other first and this
     * second.
     */
    public TTrainSignInItem CopyFromTTrainSignInItem(TTrainSignInItem other) { CMContentList.Copy(other, this); return this; }
    public void Cancel() { mData.Cancel(); }

    /**
     * params go to Send unchanged, as alternating keys and values, e.g. ("id", mID, "lat", lat,
     * "lng", lng) for SignInTrain. Returns true at once; the outcome arrives later, only as
     * nResult.
     */
    private boolean Ask(final int what, String action, Object... params) {
        mData.Send(action, new CMEngine.Reply() {
            @Override
            public void OnReply(int nResult, JSONObject data) {
                // Filling before posting means a listener that reads getters inside
                // OnRequestFinish or OnUpdateDataFinish sees the reply's values.
                CMContentList.Fill(TTrainSignInItem.this, data.optJSONObject("item"));
                callback(mRef, what, nResult, 0);
            }
        }, params);
        return true;
    }
    
    private static void callback(Object obj, int type, int data1, int data2) {
    	// The unchecked cast relies on obj being the WeakReference stored by the public
    	// constructor.
    	TTrainSignInItem pObj = ((WeakReference<TTrainSignInItem>) obj).get();
    	
        if (pObj == null) {
            Log.e(TAG, "TTrainSignInItem obj from callback is null");
            return;
        }

        // Posting to the main-looper Handler moves listener calls onto the main thread; arg2 is
        // always 0 here.
        Message msg = pObj.mHandler.obtainMessage(type, data1, data2, null);
        pObj.mHandler.sendMessage(msg);
    }
    
    /**
     * Listener fields are read when the message is handled, so a null listener at that moment
     * silently drops the result; code 3 serves both sign-in calls.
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
    		case 3:
    			{
    				if(m_pListener2 != null) {
    					m_pListener2.OnRequestFinish(msg.arg1);
    				}
    			}
    			break;
    		default:
            	Log.e(TAG, "[ TTrainSignInItem handleMessage ] Unknown type: "+msg.what);
            	break;
    		}
    	}
    };
    private final static String TAG = "TTrainSignInItem-Java";
    
    private int mJniData = 0;
    
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    protected IMCommon.IMSimpleResultListener m_pListener2 = null;
    
    /**
     * The Handler reads only these Java fields; nativeSetListener is an empty method here.
     */
    public void SetListener(IMCommon.IMUpdateDataListener pListener1, IMCommon.IMSimpleResultListener pListener2) {
    	m_pListener1 = pListener1;
    	m_pListener2 = pListener2;
    	nativeSetListener(pListener1, pListener2);
    }
    
    public void nativeSetListener(Object obj1, Object obj2) {}

    private String mTrainID = "";
    private Object mRef = null;
    private final CMContentList mData = new CMContentList(null);
    /**
     * Sent as the id by RequestInfo and SignInTrain, and read at call time.
     */
    private String mID = "";
    private int mMode = 0;
    private String mTitle = "";
    private String mImageURL = "";
    private String mTrainName = "";
    private String mTime = "";
    private String mAddress = "";
    private String mFlag = "";
    private String mSignInTime = "";
    private int mSignInNum = 0;
}
