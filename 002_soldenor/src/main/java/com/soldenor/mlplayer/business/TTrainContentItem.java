package com.soldenor.mlplayer.business;

/**
 * Native-backed record with no callbacks; its fields match TTrainIntroduceItem plus three room
 * fields.
 */
public class TTrainContentItem {
	protected int mNativeObj = 0;
	
    /**
     * Ignores handle and skips nativeConstructor, yet finalize still calls nativeDestructor.
     */
    protected TTrainContentItem(int handle) {}
    
    public TTrainContentItem() {
    	nativeConstructor();
        
    }

    /**
     * Runs on the finalizer thread at no fixed time.
     */
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    
    private native void nativeDestructor();
    
    public native boolean SetID(String newValue);
    public native String GetID();
    
    public native boolean SetRoomJid(String newValue); //群聊ID
    public native String GetRoomJid();
    
    /**
     * Separate field from RoomJid despite the same label; each has its own setter and getter.
     */
    public native boolean SetRoomid(String newValue); //群聊ID
    public native String GetRoomid();
    
    public native boolean SetRoompwd(String newValue); 
    public native String GetRoompwd(); 
    
    public native boolean SetBusiness(String newValue);
    public native String GetBusiness(); 
    
    public native boolean SetOrganizer(String newValue);
    public native String GetOrganizer(); 
    
    public native boolean SetCategory(String newValue);
    public native String GetCategory();

    public native boolean SetState(String newValue);
    public native String GetState();
    
    public native boolean SetObject(String newValue);
    public native String GetObject();
    
    public native boolean SetRemarks(String newValue);
    public native String GetRemarks();
    
    public native boolean SetAddress(String newValue);
    public native String GetAddress();

    public native boolean SetTrainDate(String newValue);
    public native String GetTrainDate();

    public native boolean SetApplyDate(String newValue); 
    public native String GetApplyDate(); 

    public native boolean SetEvaluateid(String newValue); 
    public native String GetEvaluateid(); 
    
    public native boolean SetAbsenteeismRecord(String newValue);
    public native String GetAbsenteeismRecord();
    
    public native boolean SetMissExamRecord(String newValue);
    public native String GetMissExamRecord();
    
    public native boolean SetPurpose(String newValue);
    public native String GetPurpose();
    
}
