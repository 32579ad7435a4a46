/*
 * Represents one user's application to a training and runs the requests that load, submit or
 * withdraw it. Each request goes through Ask, which sends an action with mTrainID through the
 * shared CMContentList. The reply refills this object's fields from its "item" object, then hands
 * the result code, via a weak reference, to a main-looper Handler. The Handler routes code 2 to
 * the update listener's finish call and code 3 to the result listener, so SetTrainID and
 * SetListener belong before any request call. The remaining accessors only read or write plain
 * fields.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

public class TTrainApplyItem {
	protected int mNativeObj = 0;
	
    /**
     * Only the no-argument constructor stores the weak reference that callback later reads; this
     * one leaves mRef null and every field at its default.
     */
    protected TTrainApplyItem(int handle) {}
    
    public TTrainApplyItem() {
    	// mRef keeps this weak reference so callback can find the object again when a reply
    	// arrives.
    	nativeConstructor(new WeakReference<TTrainApplyItem>(this));
    }

    protected void finalize() throws Throwable {
        // nativeDestructor is an empty method here, so finalization releases nothing.
        nativeDestructor();
    }

    private void nativeConstructor(Object weak) { mRef = weak; }
    
    private void nativeDestructor() {}

    /** Loads the user's application to the training TrainID (what 2). */
    public boolean RequestInfo() { return Ask(2, "train_apply_info"); }
    /**
     * Update and Refresh are aliases: both resend the info request and report through
     * OnUpdateDataFinish.
     */
    public boolean Update() { return RequestInfo(); }
    public boolean Refresh() { return RequestInfo(); }
    /** Applies to, or withdraws from, the training TrainID (what 3); the answer refreshes the fields. */
    public boolean Apply() { return Ask(3, "train_signup"); }
    /**
     * Takes the same path and what code as Apply, so the result listener can't tell signup from
     * cancel from the callback alone; both send mTrainID as the id.
     */
    public boolean CancelApply() { return Ask(3, "train_cancel"); }
    /**
     * Setters accept any value, null included, and always return true; the train ID set here is
     * read when Ask runs, not when the reply arrives.
     */
    public boolean SetTrainID(String newValue) { mTrainID = newValue; return true; }
    public String GetTrainID() { return mTrainID; }
    public boolean SetID(String newValue) { mID = newValue; return true; }
    public String GetID() { return mID; }
    public boolean SetBusiness(String newValue) { mBusiness = newValue; return true; }
    public String GetBusiness() { return mBusiness; }
    public boolean SetOrganizer(String newValue) { mOrganizer = newValue; return true; }
    public String GetOrganizer() { return mOrganizer; }
    public boolean SetImage(String newValue) { mImage = newValue; return true; }
    public String GetImage() { return mImage; }
    public boolean SetTitle(String newValue) { mTitle = newValue; return true; } 
    public String GetTitle() { return mTitle; } 
    public boolean SetDes(String newValue) { mDes = newValue; return true; }
    public String GetDes() { return mDes; }
    public boolean SetCategory(String newValue) { mCategory = newValue; return true; }
    public String GetCategory() { return mCategory; }
    public boolean SetAddress(String newValue) { mAddress = newValue; return true; }
    public String GetAddress() { return mAddress; }
    public boolean SetTrainDate(String newValue) { mTrainDate = newValue; return true; }
    public String GetTrainDate() { return mTrainDate; }
    public boolean SetApplyTime(String newValue) { mApplyTime = newValue; return true; }
    public String GetApplyTime() { return mApplyTime; }
    public boolean SetObject(String newValue) { mObject = newValue; return true; }
    public String GetObject() { return mObject; }
    public boolean SetFlag(String newValue) { mFlag = newValue; return true; }
    public String GetFlag() { return mFlag; }
    /**
     * The int fields (IsPass, AppliedNum, EnableApply, EnableCancelApply) start at 0 and hold
     * whatever int is stored, with no range check.
     */
    public boolean SetIsPass(int newValue) { mIsPass = newValue; return true; }
    public int GetIsPass() { return mIsPass; }
    public boolean SetState(String newValue) { mState = newValue; return true; }
    public String GetState() { return mState; }
    public boolean SetPlanPerson(String newValue) { mPlanPerson = newValue; return true; }
    public String GetPlanPerson() { return mPlanPerson; }
    public boolean SetAppliedTime(String newValue) { mAppliedTime = newValue; return true; }
    public String GetAppliedTime() { return mAppliedTime; }
    public boolean SetAppliedNum(int newValue) { mAppliedNum = newValue; return true; }
    public int GetAppliedNum() { return mAppliedNum; }
    public boolean SetEnableApply(int newValue) { mEnableApply = newValue; return true; }
    public int GetEnableApply() { return mEnableApply; }
    public boolean SetEnableCancelApply(int newValue) { mEnableCancelApply = newValue; return true; }
    public int GetEnableCancelApply() { return mEnableCancelApply; }
    /**
     * Returns this so the call can be chained; CMContentList.Copy receives other first and this
     * second.
     */
    public TTrainApplyItem CopyFromTTrainApplyItem(TTrainApplyItem other) { CMContentList.Copy(other, this); return this; }
    /**
     * Delegates to mData, the same CMContentList that carries every request Ask sends.
     */
    public void Cancel() { mData.Cancel(); }

    /**
     * Returns true as soon as the request is handed to mData; success or failure arrives later,
     * only as nResult. Example: Apply() sends "train_signup" with ("id", mTrainID); a reply with
     * nResult 0 refills the fields, then posts what 3 with arg1 0, ending in
     * m_pListener2.OnRequestFinish(0).
     */
    private boolean Ask(final int what, String action) {
        mData.Send(action, new CMEngine.Reply() {
            @Override
            public void OnReply(int nResult, JSONObject data) {
                // Fields are refilled before the message is posted, so a listener that reads
                // getters in its callback sees the reply's values.
                CMContentList.Fill(TTrainApplyItem.this, data.optJSONObject("item"));
                // arg2 is always 0 on this path; listeners receive only arg1.
                callback(mRef, what, nResult, 0);
            }
        }, "id", mTrainID);
        return true;
    }
    
    /**
     * Ask's reply calls this. Events for an already collected object are logged and dropped.
     */
    private static void callback(Object obj, int type, int data1, int data2) {
    	// The unchecked cast relies on obj being the WeakReference stored by the public
    	// constructor.
    	TTrainApplyItem pObj = ((WeakReference<TTrainApplyItem>) obj).get();
    	
        if (pObj == null) {
            Log.e(TAG, "TTrainApplyItem obj from callback is null");
            return;
        }

        // Posting to a main-looper Handler moves listener calls onto the main thread, whatever
        // thread delivered the reply.
        Message msg = pObj.mHandler.obtainMessage(type, data1, data2, null);
        pObj.mHandler.sendMessage(msg);
    }
    
    /**
     * Listener fields are read when the message is handled, not when the request was sent, so
     * SetListener can swap them mid-request; a null listener drops the message without a log.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
    	@Override
        public void handleMessage(Message msg) {
    		switch(msg.what) {
    		// Code 1 forwards arg1 as a progress value to the update listener.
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
    		// Both Apply and CancelApply end here.
    		case 3:
    			{
    				if(m_pListener2 != null) {
    					m_pListener2.OnRequestFinish(msg.arg1);
    				}
    			}
    			break;
    		default:
            	Log.e(TAG, "[ TTrainApplyItem handleMessage ] Unknown type: "+msg.what);
            	break;
    		}
    	}
    };
    private final static String TAG = "TTrainApplyItem-Java";
    
    private int mJniData = 0;
    
    protected IMCommon.IMUpdateDataListener m_pListener1 = null;
    protected IMCommon.IMSimpleResultListener m_pListener2 = null;
    
    /**
     * The Handler reads only these two Java fields; nativeSetListener is an empty method here.
     */
    public void SetListener(IMCommon.IMUpdateDataListener pListener1, IMCommon.IMSimpleResultListener pListener2) {
    	m_pListener1 = pListener1;
    	m_pListener2 = pListener2;
    	nativeSetListener(pListener1, pListener2);
    }
    
    public void nativeSetListener(Object obj1, Object obj2) {}

    private Object mRef = null;
    /**
     * Built with a null argument; every request and Cancel go through this single instance.
     */
    private final CMContentList mData = new CMContentList(null);
    /**
     * Sent as the id by every request Ask makes, and read at call time.
     */
    private String mTrainID = "";
    private String mID = "";
    private String mBusiness = "";
    private String mOrganizer = "";
    private String mImage = "";
    private String mTitle = "";
    private String mDes = "";
    private String mCategory = "";
    private String mAddress = "";
    private String mTrainDate = "";
    private String mApplyTime = "";
    private String mObject = "";
    private String mFlag = "";
    private int mIsPass = 0;
    private String mState = "";
    private String mPlanPerson = "";
    private String mAppliedTime = "";
    private int mAppliedNum = 0;
    private int mEnableApply = 0;
    private int mEnableCancelApply = 0;
}
