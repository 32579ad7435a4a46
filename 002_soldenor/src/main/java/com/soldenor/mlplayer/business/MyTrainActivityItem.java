package com.soldenor.mlplayer.business;

/**
 * Every field lives in a native object made by the constructor and freed in finalize. Getters read
 * native state directly, and setters return native's boolean result.
 */
public class MyTrainActivityItem
{
    protected int mNativeObj = 0;
    public MyTrainActivityItem(){
        nativeConstructor();
    }
    protected void finalize() throws Throwable {
        nativeDestructor();
    }
	/**
	 * Makes no native object, so the native getters have nothing of their own behind them.
	 */
	protected MyTrainActivityItem(int nativeObj){
    }
    private native void nativeConstructor();
    private native void nativeDestructor();
    public native String GetID();
    public native boolean SetID(String value);
    public native String GetLecturer();
    public native boolean SetLecturer(String value);
    public native String GetCourse();
    public native boolean SetCourse(String value);
    public native int GetScore();
    public native boolean SetScore(int value);
    public native String GetTime();
    public native boolean SetTime(String value);
    public native String GetLecturerId();
    public native boolean SetLecturerId(String value);
    public native int GetCredit();
    public native boolean SetCredit(int value);
    public native String GetCourseID();
    public native boolean SetCourseID(String value);
}
