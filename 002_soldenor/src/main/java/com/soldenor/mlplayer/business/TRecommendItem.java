/*
 * Holds one recommended entry and its category values as fields, with getters and setters and a
 * JSON form. Fill reads a JSONObject into the fields and Json writes them back under the same
 * lower-case keys, so Json followed by Fill restores each value. TRootItem uses both: GetItem and
 * Refresh call Fill on its stored objects, and Update stores Json, finding entries by the "id" key
 * that GetId reads.
 */
package com.soldenor.mlplayer.business;

public class TRecommendItem
{
    protected int mNativeObj = 0;
    /**
     * The constructor runs the empty nativeConstructor; all values start at "" or 0.
     */
    public TRecommendItem(){
        nativeConstructor();
    }
    protected void finalize() throws Throwable {
        nativeDestructor();
    }
	protected TRecommendItem(int nativeObj){
    }
    private void nativeConstructor() { }
    private void nativeDestructor() { }
    public String GetCategoryId() { return mCategoryId; }
    public boolean SetCategoryId(String value) { mCategoryId = value; return true; }
    public String GetCategoryName() { return mCategoryName; }
    public boolean SetCategoryName(String value) { mCategoryName = value; return true; }
    /**
     * The count is a plain int; any value, negative included, is taken.
     */
    public int GetCount() { return mCount; }
    public boolean SetCount(int value) { mCount = value; return true; }
    public String GetRoomid() { return mRoomid; }
    public boolean SetRoomid(String value) { mRoomid = value; return true; }
    public String GetRoomJid() { return mRoomJid; }
    public boolean SetRoomJid(String value) { mRoomJid = value; return true; }
    public String GetRoompwd() { return mRoompwd; }
    public boolean SetRoompwd(String value) { mRoompwd = value; return true; }
    public String GetType() { return mType; }
    public boolean SetType(String value) { mType = value; return true; }
    /**
     * TRootItem compares this string with each stored object's "id" value, so changing it makes
     * Refresh and Update look for another entry.
     */
    public String GetId() { return mId; }
    public boolean SetId(String value) { mId = value; return true; }
    public String GetTitle() { return mTitle; }
    public boolean SetTitle(String value) { mTitle = value; return true; }
    public String GetUrl() { return mUrl; }
    public boolean SetUrl(String value) { mUrl = value; return true; }
    public String GetAddress() { return mAddress; }
    public boolean SetAddress(String value) { mAddress = value; return true; }
    public String GetState() { return mState; }
    public boolean SetState(String value) { mState = value; return true; }
    public String GetOrganizer() { return mOrganizer; }
    public boolean SetOrganizer(String value) { mOrganizer = value; return true; }
    public String GetBusiness() { return mBusiness; }
    public boolean SetBusiness(String value) { mBusiness = value; return true; }
    public String GetObject() { return mObject; }
    public boolean SetObject(String value) { mObject = value; return true; }
    public String GetFlag() { return mFlag; }
    public boolean SetFlag(String value) { mFlag = value; return true; }
    public String GetCategory() { return mCategory; }
    public boolean SetCategory(String value) { mCategory = value; return true; }

    // The Java engine keeps the values in these fields and needs no native object.
    private String mCategoryId = "";
    private String mCategoryName = "";
    private int mCount = 0;
    private String mRoomid = "";
    private String mRoomJid = "";
    private String mRoompwd = "";
    private String mType = "";
    private String mId = "";
    private String mTitle = "";
    private String mUrl = "";
    private String mAddress = "";
    private String mState = "";
    private String mOrganizer = "";
    private String mBusiness = "";
    private String mObject = "";
    private String mFlag = "";
    private String mCategory = "";

    /** Takes the fields from the engine's JSON copy (lower-case keys). */
    void Fill(org.json.JSONObject o) {
        // optString gives "" for a missing key, so filling from a partial object clears fields
        // that the object lacks.
        mCategoryId = o.optString("categoryid");
        mCategoryName = o.optString("categoryname");
        // optInt reads numbers and numeric strings: a count sent as "5" becomes 5, and a missing
        // or unreadable one becomes 0.
        mCount = o.optInt("count");
        mRoomid = o.optString("roomid");
        mRoomJid = o.optString("roomjid");
        mRoompwd = o.optString("roompwd");
        mType = o.optString("type");
        mId = o.optString("id");
        mTitle = o.optString("title");
        mUrl = o.optString("url");
        mAddress = o.optString("address");
        mState = o.optString("state");
        mOrganizer = o.optString("organizer");
        mBusiness = o.optString("business");
        mObject = o.optString("object");
        mFlag = o.optString("flag");
        mCategory = o.optString("category");
    }

    /** The fields as the engine's JSON copy (lower-case keys). */
    org.json.JSONObject Json() {
        // A new object is built on each call, so changing the returned JSON does not touch the
        // item.
        org.json.JSONObject o = new org.json.JSONObject();
        try {
            // Keys match those Fill reads, one for one; adding a field means adding it in both
            // methods.
            o.put("categoryid", mCategoryId);
            o.put("categoryname", mCategoryName);
            o.put("count", mCount);
            o.put("roomid", mRoomid);
            o.put("roomjid", mRoomJid);
            // A field set to null through its setter is dropped by put and comes back as "" after
            // Fill.
            o.put("roompwd", mRoompwd);
            o.put("type", mType);
            o.put("id", mId);
            o.put("title", mTitle);
            o.put("url", mUrl);
            o.put("address", mAddress);
            o.put("state", mState);
            o.put("organizer", mOrganizer);
            o.put("business", mBusiness);
            o.put("object", mObject);
            o.put("flag", mFlag);
            o.put("category", mCategory);
        } catch (org.json.JSONException e) {
            // The checked exception is rethrown unchecked so Json can be called without a try
            // block.
            throw new IllegalStateException(e);
        }
        return o;
    }
}
