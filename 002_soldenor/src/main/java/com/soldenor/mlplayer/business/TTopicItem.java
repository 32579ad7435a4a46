package com.soldenor.mlplayer.business;

/** One topic of a group (CMTopicList). Values are Java fields filled by the engine. */
public class TTopicItem
{
    private String mID = "";
    private String mTitle = "";
    private String mAuthor = "";
    private String mUpdatedate = "";
    private int mReplies = 0;
    private int mHitscount = 0;

    public String GetID() { return mID; }
    public String GetTitle() { return mTitle; }
    public String GetAuthor() { return mAuthor; }
    public String GetUpdatedate() { return mUpdatedate; }
    public int GetReplies() { return mReplies; }
    public int GetHitscount() { return mHitscount; }
}
