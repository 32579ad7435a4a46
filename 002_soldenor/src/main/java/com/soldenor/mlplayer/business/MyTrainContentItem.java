/*
 * Holds the descriptive data of one training, such as organizer, purpose, time, address, state,
 * room values and attendance records, as string fields. Each field has a getter and a setter that
 * stores the value unchanged, and no value is derived from another or checked.
 */
package com.soldenor.mlplayer.business;

/**
 * One training's content record, its values in Java fields filled by the engine
 * (CMMyTrainhandler). Getters give "" for a value never set, and setters always return true.
 */
public class MyTrainContentItem
{
    protected int mNativeObj = 0;
    /**
     * Runs only the empty nativeConstructor, so this item is no different from one made by the
     * protected constructor.
     */
    public MyTrainContentItem(){
        nativeConstructor();
    }
    /**
     * finalize calls an empty method, so collection frees nothing beyond the Java object.
     */
    protected void finalize() throws Throwable {
        nativeDestructor();
    }
	protected MyTrainContentItem(int nativeObj){
    }
    private void nativeConstructor() {}
    private void nativeDestructor() {}
    public String GetID() { return mID; }
    /**
     * Like every setter here, it accepts null; the getter then returns null rather than the empty
     * default.
     */
    public boolean SetID(String value) { mID = value; return true; }
    public String GetOrganizer() { return mOrganizer; }
    public boolean SetOrganizer(String value) { mOrganizer = value; return true; }
    public String GetRemarks() { return mRemarks; }
    public boolean SetRemarks(String value) { mRemarks = value; return true; }
    public String GetBusiness() { return mBusiness; }
    public boolean SetBusiness(String value) { mBusiness = value; return true; }
    public String GetObject() { return mObject; }
    public boolean SetObject(String value) { mObject = value; return true; }
    public String GetPurpose() { return mPurpose; }
    public boolean SetPurpose(String value) { mPurpose = value; return true; }
    public String GetTitle() { return mTitle; }
    public boolean SetTitle(String value) { mTitle = value; return true; }
    public String GetImage() { return mImage; }
    public boolean SetImage(String value) { mImage = value; return true; }
    public String GetTrainTime() { return mTrainTime; }
    public boolean SetTrainTime(String value) { mTrainTime = value; return true; }
    public String GetApplyDate() { return mApplyDate; }
    public boolean SetApplyDate(String value) { mApplyDate = value; return true; }
    public String GetAddress() { return mAddress; }
    public boolean SetAddress(String value) { mAddress = value; return true; }
    public String GetEvaluateid() { return mEvaluateid; }
    public boolean SetEvaluateid(String value) { mEvaluateid = value; return true; }
    public String GetState() { return mState; }
    /**
     * State and Flag are free-form strings; no set of allowed values is checked.
     */
    public boolean SetState(String value) { mState = value; return true; }
    public String GetFlag() { return mFlag; }
    public boolean SetFlag(String value) { mFlag = value; return true; }
    public String GetCategory() { return mCategory; }
    public boolean SetCategory(String value) { mCategory = value; return true; }
    public String GetTabList() { return mTabList; }
    /**
     * The tab list is kept as one string; no splitting or parsing happens in this class.
     */
    public boolean SetTabList(String value) { mTabList = value; return true; }
    public String GetRoomid() { return mRoomid; }
    public boolean SetRoomid(String value) { mRoomid = value; return true; }
    public String GetRoomJid() { return mRoomJid; }
    /**
     * Roomid, RoomJid and Roompwd are stored separately; setting one leaves the others as they
     * were.
     */
    public boolean SetRoomJid(String value) { mRoomJid = value; return true; }
    public String GetRoompwd() { return mRoompwd; }
    public boolean SetRoompwd(String value) { mRoompwd = value; return true; }
    public String GetAbsenteeismRecord() { return mAbsenteeismRecord; }
    /**
     * Absenteeism and missed-exam records are single strings, not lists.
     */
    public boolean SetAbsenteeismRecord(String value) { mAbsenteeismRecord = value; return true; }
    public String GetMissExamRecord() { return mMissExamRecord; }
    public boolean SetMissExamRecord(String value) { mMissExamRecord = value; return true; }

    /**
     * Every field starts as "", so an item never filled reads as empty text, not null.
     */
    private String mID = "";
    private String mOrganizer = "";
    private String mRemarks = "";
    private String mBusiness = "";
    private String mObject = "";
    private String mPurpose = "";
    private String mTitle = "";
    private String mImage = "";
    private String mTrainTime = "";
    private String mApplyDate = "";
    private String mAddress = "";
    private String mEvaluateid = "";
    private String mState = "";
    private String mFlag = "";
    private String mCategory = "";
    private String mTabList = "";
    private String mRoomid = "";
    private String mRoomJid = "";
    private String mRoompwd = "";
    private String mAbsenteeismRecord = "";
    private String mMissExamRecord = "";
}
