/*
 * Plain holder for one training activity record with string and int values and paired getters and
 * setters; nothing is parsed or checked here.
 */
package com.soldenor.mlplayer.business;

/**
 * Every value lives in a Java field, filled by the engine (CMMyTrainhandler). Getters give "" or 0
 * for a value never set, and setters always return true.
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
	 * Skips nativeConstructor, which is empty, so both constructors give the same default item.
	 */
	protected MyTrainActivityItem(int nativeObj){
    }
    private void nativeConstructor() {}
    private void nativeDestructor() {}
    public String GetID() { return mID; }
    /**
     * Setters store what they get, null included, and GetID then returns that null instead of "".
     */
    public boolean SetID(String value) { mID = value; return true; }
    public String GetLecturer() { return mLecturer; }
    public boolean SetLecturer(String value) { mLecturer = value; return true; }
    public String GetCourse() { return mCourse; }
    public boolean SetCourse(String value) { mCourse = value; return true; }
    public int GetScore() { return mScore; }
    /**
     * No range check: any int, negative included, is stored as the score.
     */
    public boolean SetScore(int value) { mScore = value; return true; }
    public String GetTime() { return mTime; }
    public boolean SetTime(String value) { mTime = value; return true; }
    public String GetLecturerId() { return mLecturerId; }
    public boolean SetLecturerId(String value) { mLecturerId = value; return true; }
    public int GetCredit() { return mCredit; }
    /**
     * Credit is a separate int; nothing links it to the score.
     */
    public boolean SetCredit(int value) { mCredit = value; return true; }
    public String GetCourseID() { return mCourseID; }
    public boolean SetCourseID(String value) { mCourseID = value; return true; }

    private String mID = "";
    private String mLecturer = "";
    private String mCourse = "";
    private int mScore = 0;
    private String mTime = "";
    private String mLecturerId = "";
    private int mCredit = 0;
    private String mCourseID = "";
}
