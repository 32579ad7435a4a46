package com.soldenor.mlplayer.business;

/** One message of a topic (CMTopicMessage). Values are Java fields filled by the engine. */
public class TTopicMessageItem
{
    private String mSender_fullname = "";
    private String mSender_icon = "";
    private String mMsg = "";
    private String mSenddate = "";

    public String GetSender_fullname() { return mSender_fullname; }
    public String GetSender_icon() { return mSender_icon; }
    public String GetMsg() { return mMsg; }
    public String GetSenddate() { return mSenddate; }
}
