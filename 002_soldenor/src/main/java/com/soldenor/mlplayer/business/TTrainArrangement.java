package com.soldenor.mlplayer.business;

/**
 * Plain native-backed record with no callbacks; every getter and setter is native.
 */
public class TTrainArrangement {
	protected int mNativeObj = 0;
	
    /**
     * Ignores handle and skips nativeConstructor, leaving mNativeObj at 0.
     */
    protected TTrainArrangement(int handle) {}
    
    public TTrainArrangement() {
    	nativeConstructor();
        
    }

    /**
     * nativeDestructor runs even for objects from the handle constructor.
     */
    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private native void nativeConstructor();
    
    private native void nativeDestructor();
    
    public native boolean SetID(String newValue);
    public native String GetID();

    public native int GetCredit(); 
    public native boolean SetCredit(int newValue);//学分
    
    public native boolean SetScore(int newValue);
    public native int GetScore();//分数
    
    public native boolean SetCourseID(String newValue); 
    public native String GetCourseID(); //课程
    
    public native boolean SetCourse(String newValue);
    public native String GetCourse(); 
    
    public native boolean SetTime(String newValue);
    public native String GetTime(); 
    
    public native boolean SetLecturer(String newValue);
    public native String GetLecturer();
}
