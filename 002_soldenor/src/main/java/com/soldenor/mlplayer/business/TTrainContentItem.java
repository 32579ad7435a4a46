/*
 * Stores the details of one training for display, with the group-chat room fields alongside the
 * usual business, organizer, date and attendance fields. Every accessor is a direct field read or
 * write; nothing in this class sends, loads or checks values.
 */
package com.soldenor.mlplayer.business;

/**
 * Record with no callbacks, its values in Java fields; its fields match TTrainIntroduceItem plus three room
 * fields.
 */
public class TTrainContentItem {
	protected int mNativeObj = 0;
	
    /**
     * Ends in the same state as the public constructor, because nativeConstructor is empty.
     */
    protected TTrainContentItem(int handle) {}
    
    public TTrainContentItem() {
    	nativeConstructor();
        
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private void nativeConstructor() {}
    
    private void nativeDestructor() {}
    
    /**
     * Each setter stores the value as given, null included, and always returns true.
     */
    public boolean SetID(String newValue) { mID = newValue; return true; }
    public String GetID() { return mID; }
    
    public boolean SetRoomJid(String newValue) { mRoomJid = newValue; return true; } //群聊ID
    public String GetRoomJid() { return mRoomJid; }
    
    /**
     * A separate field from mRoomJid; setting one leaves the other untouched, so callers that need
     * both must set both.
     */
    public boolean SetRoomid(String newValue) { mRoomid = newValue; return true; } //群聊ID
    public String GetRoomid() { return mRoomid; }
    
    /**
     * Held and returned as plain text, like every other field here.
     */
    public boolean SetRoompwd(String newValue) { mRoompwd = newValue; return true; } 
    public String GetRoompwd() { return mRoompwd; } 
    
    public boolean SetBusiness(String newValue) { mBusiness = newValue; return true; }
    public String GetBusiness() { return mBusiness; } 
    
    public boolean SetOrganizer(String newValue) { mOrganizer = newValue; return true; }
    public String GetOrganizer() { return mOrganizer; } 
    
    public boolean SetCategory(String newValue) { mCategory = newValue; return true; }
    public String GetCategory() { return mCategory; }

    public boolean SetState(String newValue) { mState = newValue; return true; }
    public String GetState() { return mState; }
    
    public boolean SetObject(String newValue) { mObject = newValue; return true; }
    public String GetObject() { return mObject; }
    
    public boolean SetRemarks(String newValue) { mRemarks = newValue; return true; }
    public String GetRemarks() { return mRemarks; }
    
    public boolean SetAddress(String newValue) { mAddress = newValue; return true; }
    public String GetAddress() { return mAddress; }

    public boolean SetTrainDate(String newValue) { mTrainDate = newValue; return true; }
    public String GetTrainDate() { return mTrainDate; }

    /**
     * mApplyDate is a plain string; no date format is parsed or checked, and the same holds for
     * mTrainDate.
     */
    public boolean SetApplyDate(String newValue) { mApplyDate = newValue; return true; } 
    public String GetApplyDate() { return mApplyDate; } 

    public boolean SetEvaluateid(String newValue) { mEvaluateid = newValue; return true; } 
    public String GetEvaluateid() { return mEvaluateid; } 
    
    /**
     * Absence and missed-exam records are kept as single strings, not lists; any structure inside
     * them is up to the caller.
     */
    public boolean SetAbsenteeismRecord(String newValue) { mAbsenteeismRecord = newValue; return true; }
    public String GetAbsenteeismRecord() { return mAbsenteeismRecord; }
    
    public boolean SetMissExamRecord(String newValue) { mMissExamRecord = newValue; return true; }
    public String GetMissExamRecord() { return mMissExamRecord; }
    
    public boolean SetPurpose(String newValue) { mPurpose = newValue; return true; }
    public String GetPurpose() { return mPurpose; }
    

    /**
     * Every field starts as an empty string, so getters return null only after a setter has stored
     * null.
     */
    private String mID = "";
    private String mRoomJid = "";
    private String mRoomid = "";
    private String mRoompwd = "";
    private String mBusiness = "";
    private String mOrganizer = "";
    private String mCategory = "";
    private String mState = "";
    private String mObject = "";
    private String mRemarks = "";
    private String mAddress = "";
    private String mTrainDate = "";
    private String mApplyDate = "";
    private String mEvaluateid = "";
    private String mAbsenteeismRecord = "";
    private String mMissExamRecord = "";
    private String mPurpose = "";
}
