package com.soldenor.mlplayer.business;

/**
 * Holds one set of item fields and no list or count methods; all are native.
 */
public class TTrainItemList {
	protected int mNativeObj = 0;
	
    /**
     * Ignores handle and skips nativeConstructor, leaving mNativeObj at 0.
     */
    protected TTrainItemList(int handle) {}
    
    public TTrainItemList() {
    	nativeConstructor();
        
    }

    /**
     * nativeDestructor still runs for objects built with the handle constructor.
     */
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    
    private native void nativeDestructor();
    
    public native boolean SetRoomid(String newValue); //群聊ID
    public native String GetRoomid();
    
    public native boolean SetBusiness(String newValue);
    public native String GetBusiness(); 
    
    public native boolean SetOrganizer(String newValue);
    public native String GetOrganizer(); 
    
    public native boolean SetCategory(String newValue);
    public native String GetCategory();
    
    public native boolean SetID(String newValue);
    public native String GetID();

    public native boolean SetState(String newValue);
    public native String GetState();
    
    public native boolean SetObject(String newValue);
    public native String GetObject();
    
    public native boolean SetFlag(String newValue);
    public native String GetFlag();
    
    public native boolean SetTitle(String newValue); 
    public native String GetTitle(); 
    
    public native boolean SetImage(String newValue);
    public native String GetImage();
    
    public native boolean SetDes(String newValue);
    public native String GetDes();
    
    public native boolean SetAddress(String newValue);
    public native String GetAddress();
    
    public native boolean SetRoompwd(String newValue); 
    public native String GetRoompwd(); 

    public native boolean SetTrainDate(String newValue);
    public native String GetTrainDate();

    /**
     * Separate from Roomid though labelled alike; each has its own native pair.
     */
    public native boolean SetRoomJid(String newValue); //群聊ID
    public native String GetRoomJid();
}
