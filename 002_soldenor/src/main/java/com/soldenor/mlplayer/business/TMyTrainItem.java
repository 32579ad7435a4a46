/*
 * Holds one training from the user's own list as string fields with getters and setters that store
 * values unchanged. The fields include title, image, mode, time, address, state, organizer, room
 * values and category.
 */
package com.soldenor.mlplayer.business;

/**
 * Train record whose values are Java fields, filled by the engine (CMMyTrainList).
 */
public class TMyTrainItem
{
    /**
     * Runs only the empty nativeConstructor, so the new item has every field at "".
     */
    public TMyTrainItem(){
        nativeConstructor();
    }
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

  	/**
  	 * Does not call nativeConstructor; the fields still start at "", so the result matches the
  	 * public constructor.
  	 */
  	protected TMyTrainItem(int nativeObj){
    }
    private void nativeConstructor() {}
    protected int mNativeObj = 0;
    private void nativeDestructor() {}
    public String GetID() { return mID; }
    /**
     * Every setter accepts null and always returns true, so the return value carries no error.
     */
    public boolean SetID(String value) { mID = value; return true; }
    public String GetTitle() { return mTitle; }
    public boolean SetTitle(String value) { mTitle = value; return true; }
    public String GetImage() { return mImage; }
    public boolean SetImage(String value) { mImage = value; return true; }
    public String GetMode() { return mMode; }
    /**
     * Mode is kept as text; no list of allowed modes is checked.
     */
    public boolean SetMode(String value) { mMode = value; return true; }
    public String GetTrainTime() { return mTrainTime; }
    public boolean SetTrainTime(String value) { mTrainTime = value; return true; }
    public String GetAddress() { return mAddress; }
    public boolean SetAddress(String value) { mAddress = value; return true; }
    public String GetState() { return mState; }
    public boolean SetState(String value) { mState = value; return true; }
    public String GetOrganizer() { return mOrganizer; }
    public boolean SetOrganizer(String value) { mOrganizer = value; return true; }
    public String GetRoomid() { return mRoomid; }
    public boolean SetRoomid(String value) { mRoomid = value; return true; }
    public String GetCategory() { return mCategory; }
    public boolean SetCategory(String value) { mCategory = value; return true; }
    public String GetDesc() { return mDesc; }
    public boolean SetDesc(String value) { mDesc = value; return true; }
    public String GetBusiness() { return mBusiness; }
    public boolean SetBusiness(String value) { mBusiness = value; return true; }
    public String GetObject() { return mObject; }
    public boolean SetObject(String value) { mObject = value; return true; }
    public String GetRemark() { return mRemark; }
    public boolean SetRemark(String value) { mRemark = value; return true; }
    public String GetTabList() { return mTabList; }
    /**
     * The tab list stays one string; no splitting happens here.
     */
    public boolean SetTabList(String value) { mTabList = value; return true; }
    public String GetRoomJid() { return mRoomJid; }
    public boolean SetRoomJid(String value) { mRoomJid = value; return true; }
    /**
     * Roompwd is stored and returned as plain text.
     */
    public String GetRoompwd() { return mRoompwd; }
    public boolean SetRoompwd(String value) { mRoompwd = value; return true; }
    /**
     * The train number is a string, so leading zeros and non-digit characters are kept.
     */
    public String GetTrainNumber() { return mTrainNumber; }
    public boolean SetTrainNumber(String value) { mTrainNumber = value; return true; }

    /**
     * Empty-string defaults mean an unfilled item reads as blank text, not null, until a setter
     * stores null.
     */
    private String mID = "";
    private String mTitle = "";
    private String mImage = "";
    private String mMode = "";
    private String mTrainTime = "";
    private String mAddress = "";
    private String mState = "";
    private String mOrganizer = "";
    private String mRoomid = "";
    private String mCategory = "";
    private String mDesc = "";
    private String mBusiness = "";
    private String mObject = "";
    private String mRemark = "";
    private String mTabList = "";
    private String mRoomJid = "";
    private String mRoompwd = "";
    private String mTrainNumber = "";
}
