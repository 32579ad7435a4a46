package com.soldenor.mlplayer.business;

/** One friend request of CMFriendRequest. Values are Java fields filled by the engine. */
public class TFriendRequestItem
{
    private String mID = "";
    private String mUsername = "";
    private String mFullname = "";
    private String mIcon = "";
    private String mRequestdate = "";

    public String GetID() { return mID; }
    public String GetUsername() { return mUsername; }
    public String GetFullname() { return mFullname; }
    public String GetIcon() { return mIcon; }
    public String GetRequestdate() { return mRequestdate; }
}
