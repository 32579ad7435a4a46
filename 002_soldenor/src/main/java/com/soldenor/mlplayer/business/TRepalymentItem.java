/*
 * Holds one record with user name, department, head image, reply and status values, date time,
 * full name and comment as fields with getters and setters, and fills them from a JSONObject under
 * lower-case keys.
 */
package com.soldenor.mlplayer.business;

public class TRepalymentItem
{
    protected int mNativeObj = 0;
    /**
     * Runs only the empty nativeConstructor; strings start at "" and ints at 0.
     */
    public TRepalymentItem(){
        nativeConstructor();
    }
    protected void finalize() throws Throwable {
        nativeDestructor();
    }
	protected TRepalymentItem(int nativeObj){
    }
    private void nativeConstructor() { }
    private void nativeDestructor() { }
    public String GetID() { return mID; }
    public boolean SetID(String value) { mID = value; return true; }
    public String GetUsername() { return mUsername; }
    public boolean SetUsername(String value) { mUsername = value; return true; }
    public String GetDepartment() { return mDepartment; }
    public boolean SetDepartment(String value) { mDepartment = value; return true; }
    public int Getreply() { return mreply; }
    /**
     * Any int is accepted; no set of reply values is checked.
     */
    public boolean Setreply(int value) { mreply = value; return true; }
    public String GetHeadImage() { return mHeadImage; }
    public boolean SetHeadImage(String value) { mHeadImage = value; return true; }
    public int GetStatus() { return mStatus; }
    /**
     * Status is stored as given; this class gives its numbers no meaning.
     */
    public boolean SetStatus(int value) { mStatus = value; return true; }
    public String GetDatetime() { return mDatetime; }
    public boolean SetDatetime(String value) { mDatetime = value; return true; }
    public String GetFullName() { return mFullName; }
    public boolean SetFullName(String value) { mFullName = value; return true; }
    public String GetComment() { return mComment; }
    public boolean SetComment(String value) { mComment = value; return true; }

    // The Java engine keeps the values in these fields and needs no native object.
    private String mID = "";
    private String mUsername = "";
    private String mDepartment = "";
    private int mreply = 0;
    private String mHeadImage = "";
    private int mStatus = 0;
    private String mDatetime = "";
    private String mFullName = "";
    private String mComment = "";

    /** Takes the fields from the engine's JSON copy (lower-case keys). */
    void Fill(org.json.JSONObject o) {
        // Keys missing from the object give "" or 0, so Fill overwrites every field even when the
        // object is partial.
        mID = o.optString("id");
        mUsername = o.optString("username");
        mDepartment = o.optString("department");
        // optInt also reads a numeric string, so "3" gives 3; anything unreadable gives 0.
        mreply = o.optInt("reply");
        mHeadImage = o.optString("headimage");
        mStatus = o.optInt("status");
        mDatetime = o.optString("datetime");
        mFullName = o.optString("fullname");
        mComment = o.optString("comment");
    }
}
