package com.soldenor.mlplayer.business;

/**
 * Native-backed recommendation entry. TRootItem.GetItem fills one, and Refresh and Update take one
 * as input.
 */
public class TRecommendItem
{
    /**
     * Initialized before the constructor body runs, so the value native stores is not overwritten.
     */
    protected int mNativeObj = 0;
    public TRecommendItem(){
        nativeConstructor();
    }
    protected void finalize() throws Throwable {
        nativeDestructor();
    }
	/**
	 * Does not call nativeConstructor.
	 */
	protected TRecommendItem(int nativeObj){
    }
    private native void nativeConstructor();
    private native void nativeDestructor();
    public native String GetCategoryId();
    public native boolean SetCategoryId(String value);
    public native String GetCategoryName();
    public native boolean SetCategoryName(String value);
    public native int GetCount();
    public native boolean SetCount(int value);
    public native String GetRoomid();
    public native boolean SetRoomid(String value);
    public native String GetRoomJid();
    public native boolean SetRoomJid(String value);
    public native String GetRoompwd();
    public native boolean SetRoompwd(String value);
    public native String GetType();
    public native boolean SetType(String value);
    public native String GetId();
    public native boolean SetId(String value);
    public native String GetTitle();
    public native boolean SetTitle(String value);
    public native String GetUrl();
    public native boolean SetUrl(String value);
    public native String GetAddress();
    public native boolean SetAddress(String value);
    public native String GetState();
    public native boolean SetState(String value);
    public native String GetOrganizer();
    public native boolean SetOrganizer(String value);
    public native String GetBusiness();
    public native boolean SetBusiness(String value);
    public native String GetObject();
    public native boolean SetObject(String value);
    public native String GetFlag();
    public native boolean SetFlag(String value);
    public native String GetCategory();
    public native boolean SetCategory(String value);
}
