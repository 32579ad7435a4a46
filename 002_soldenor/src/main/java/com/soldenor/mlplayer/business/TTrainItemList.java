/*
 * Stores the summary of a single training: title, image, description, flag, state, place and date.
 * It also keeps the room ID, room JID and room password for the training's group chat. Each value
 * sits behind a get/set pair that reads or writes the field directly, with no requests or checks.
 */
package com.soldenor.mlplayer.business;

/**
 * Holds one set of item fields and no list or count methods; values are Java fields.
 */
public class TTrainItemList {
	protected int mNativeObj = 0;
	
    /**
     * Ends in the same state as the public constructor, because nativeConstructor is empty.
     */
    protected TTrainItemList(int handle) {}
    
    public TTrainItemList() {
    	nativeConstructor();
        
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private void nativeConstructor() {}
    
    private void nativeDestructor() {}
    
    /**
     * Each setter stores the value as given, null included, and always returns true; mRoomid and
     * mRoomJid are independent fields.
     */
    public boolean SetRoomid(String newValue) { mRoomid = newValue; return true; } //群聊ID
    public String GetRoomid() { return mRoomid; }
    
    public boolean SetBusiness(String newValue) { mBusiness = newValue; return true; }
    public String GetBusiness() { return mBusiness; } 
    
    public boolean SetOrganizer(String newValue) { mOrganizer = newValue; return true; }
    public String GetOrganizer() { return mOrganizer; } 
    
    public boolean SetCategory(String newValue) { mCategory = newValue; return true; }
    public String GetCategory() { return mCategory; }
    
    public boolean SetID(String newValue) { mID = newValue; return true; }
    public String GetID() { return mID; }

    public boolean SetState(String newValue) { mState = newValue; return true; }
    public String GetState() { return mState; }
    
    public boolean SetObject(String newValue) { mObject = newValue; return true; }
    public String GetObject() { return mObject; }
    
    public boolean SetFlag(String newValue) { mFlag = newValue; return true; }
    public String GetFlag() { return mFlag; }
    
    public boolean SetTitle(String newValue) { mTitle = newValue; return true; } 
    public String GetTitle() { return mTitle; } 
    
    public boolean SetImage(String newValue) { mImage = newValue; return true; }
    public String GetImage() { return mImage; }
    
    public boolean SetDes(String newValue) { mDes = newValue; return true; }
    public String GetDes() { return mDes; }
    
    public boolean SetAddress(String newValue) { mAddress = newValue; return true; }
    public String GetAddress() { return mAddress; }
    
    /**
     * The room password is held and returned as plain text, like every other field here.
     */
    public boolean SetRoompwd(String newValue) { mRoompwd = newValue; return true; } 
    public String GetRoompwd() { return mRoompwd; } 

    public boolean SetTrainDate(String newValue) { mTrainDate = newValue; return true; }
    public String GetTrainDate() { return mTrainDate; }

    public boolean SetRoomJid(String newValue) { mRoomJid = newValue; return true; } //群聊ID
    public String GetRoomJid() { return mRoomJid; }

    /**
     * All fields start as empty strings, so getters return null only after a setter stored null.
     */
    private String mRoomid = "";
    private String mBusiness = "";
    private String mOrganizer = "";
    private String mCategory = "";
    private String mID = "";
    private String mState = "";
    private String mObject = "";
    private String mFlag = "";
    private String mTitle = "";
    private String mImage = "";
    private String mDes = "";
    private String mAddress = "";
    private String mRoompwd = "";
    private String mTrainDate = "";
    private String mRoomJid = "";
}
