/*
 * Stores one course entry of a training schedule as plain values: its ID, course ID and name,
 * time, lecturer, and the int credit and score, each behind a get/set pair.
 */
package com.soldenor.mlplayer.business;

/**
 * Plain record with no callbacks; every getter and setter reads or writes a Java field.
 */
public class TTrainArrangement {
	protected int mNativeObj = 0;
	
    /**
     * Gives the same result as the public constructor, since nativeConstructor is empty: strings
     * start empty and ints at 0.
     */
    protected TTrainArrangement(int handle) {}
    
    public TTrainArrangement() {
    	nativeConstructor();
        
    }

    protected void finalize() throws Throwable {
        nativeDestructor();
    }

    private void nativeConstructor() {}
    
    private void nativeDestructor() {}
    
    /**
     * Setters store any value, null included, and always return true; nothing is validated, so a
     * negative credit or score is kept as given.
     */
    public boolean SetID(String newValue) { mID = newValue; return true; }
    public String GetID() { return mID; }

    public int GetCredit() { return mCredit; } 
    public boolean SetCredit(int newValue) { mCredit = newValue; return true; }//学分
    
    public boolean SetScore(int newValue) { mScore = newValue; return true; }
    public int GetScore() { return mScore; }//分数
    
    public boolean SetCourseID(String newValue) { mCourseID = newValue; return true; } 
    public String GetCourseID() { return mCourseID; } //课程
    
    public boolean SetCourse(String newValue) { mCourse = newValue; return true; }
    public String GetCourse() { return mCourse; } 
    
    public boolean SetTime(String newValue) { mTime = newValue; return true; }
    public String GetTime() { return mTime; } 
    
    public boolean SetLecturer(String newValue) { mLecturer = newValue; return true; }
    public String GetLecturer() { return mLecturer; }

    private String mID = "";
    private int mCredit = 0;
    private int mScore = 0;
    private String mCourseID = "";
    private String mCourse = "";
    private String mTime = "";
    private String mLecturer = "";
}
