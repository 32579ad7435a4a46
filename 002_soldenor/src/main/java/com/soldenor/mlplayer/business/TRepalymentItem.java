package com.soldenor.mlplayer.business;

/**
 * Native-backed reply record. Getters and setters go straight to native. Getreply and Setreply
 * keep their lower-case spelling.
 */
public class TRepalymentItem
{
    protected int mNativeObj = 0;
    public TRepalymentItem(){
        nativeConstructor();
    }
    protected void finalize() throws Throwable {
        nativeDestructor();
    }
	/**
	 * No native object is created by this constructor.
	 */
	protected TRepalymentItem(int nativeObj){
    }
    private native void nativeConstructor();
    private native void nativeDestructor();
    public native String GetID();
    public native boolean SetID(String value);
    public native String GetUsername();
    public native boolean SetUsername(String value);
    public native String GetDepartment();
    public native boolean SetDepartment(String value);
    public native int Getreply(); 
    public native boolean Setreply(int value);
    public native String GetHeadImage();
    public native boolean SetHeadImage(String value);
    public native int GetStatus();
    public native boolean SetStatus(int value);
    public native String GetDatetime();
    public native boolean SetDatetime(String value);
    public native String GetFullName();
    public native boolean SetFullName(String value);
    public native String GetComment();
    public native boolean SetComment(String value);
}
