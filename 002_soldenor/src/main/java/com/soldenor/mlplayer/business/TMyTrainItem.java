package com.soldenor.mlplayer.business;

/**
 * Native-backed train record whose fields are read and written through native calls.
 */
public class TMyTrainItem
{
    public TMyTrainItem(){
        nativeConstructor();
    }
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

  	/**
  	 * Leaves native construction out, so nothing native is allocated for this instance.
  	 */
  	protected TMyTrainItem(int nativeObj){
    }
    private native void nativeConstructor();
    /**
     * Declared after the constructors, but its initializer still runs before any constructor body,
     * so native's value is not reset.
     */
    protected int mNativeObj = 0;
    private native void nativeDestructor();
    public native String GetID();
    public native boolean SetID(String value);
    public native String GetTitle();
    public native boolean SetTitle(String value);
    public native String GetImage();
    public native boolean SetImage(String value);
    public native String GetMode();
    public native boolean SetMode(String value);
    public native String GetTrainTime();
    public native boolean SetTrainTime(String value);
    public native String GetAddress();
    public native boolean SetAddress(String value);
    public native String GetState();
    public native boolean SetState(String value);
    public native String GetOrganizer();
    public native boolean SetOrganizer(String value);
    public native String GetRoomid();
    public native boolean SetRoomid(String value);
    public native String GetCategory();
    public native boolean SetCategory(String value);
    public native String GetDesc();
    public native boolean SetDesc(String value);
    public native String GetBusiness();
    public native boolean SetBusiness(String value);
    public native String GetObject();
    public native boolean SetObject(String value);
    public native String GetRemark();
    public native boolean SetRemark(String value);
    public native String GetTabList();
    public native boolean SetTabList(String value);
    public native String GetRoomJid();
    public native boolean SetRoomJid(String value);
    public native String GetRoompwd();
    public native boolean SetRoompwd(String value);
    public native String GetTrainNumber();
    public native boolean SetTrainNumber(String value);
}
