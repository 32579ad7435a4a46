package com.soldenor.mlplayer.business;

/** One friend in a team of CMFriend. Values are Java fields filled by the engine. */
public class TFriendItem
{
    private String mFullname = "";
    private String mSign = "";
    private String mIcon = "";
    private String mUsername = "";
    private int mPopularity = 0;

    public String GetFullname() { return mFullname; }
    public String GetSign() { return mSign; }
    public String GetIcon() { return mIcon; }
    public String GetUsername() { return mUsername; }
    public int GetPopularity() { return mPopularity; }
}
