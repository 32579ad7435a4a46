package com.soldenor.mlplayer.business;

/** One microblog post or reply of CMMicroblog. Values are Java fields filled by the engine. */
public class TMessageItem
{
    private String mID = "";
    private String mSender_username = "";
    private String mSender_fullname = "";
    private String mSender_icon = "";
    private String mMsg = "";
    private String mSenddate = "";
    private int mReplies = 0;

    public String GetID() { return mID; }
    public String GetSender_username() { return mSender_username; }
    public String GetSender_fullname() { return mSender_fullname; }
    public String GetSender_icon() { return mSender_icon; }
    public String GetMsg() { return mMsg; }
    public String GetSenddate() { return mSenddate; }
    public int GetReplies() { return mReplies; }
}
