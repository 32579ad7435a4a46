/*
 * Exposes one group's name, category, icon and three counts through getters only; nothing in the
 * class assigns the fields, so each reads "" or 0 until filled.
 */
package com.soldenor.mlplayer.business;

/** One group of CMGroup. Values are Java fields filled by the engine. */
public class TGroupItem
{
    private String mID = "";
    private String mName = "";
    private String mCategory = "";
    private String mIcon = "";
    private int mMembers = 0;
    private int mTopics = 0;
    private int mReplies = 0;

    public String GetID() { return mID; }
    public String GetName() { return mName; }
    public String GetCategory() { return mCategory; }
    public String GetIcon() { return mIcon; }
    public int GetMembers() { return mMembers; }
    public int GetTopics() { return mTopics; }
    public int GetReplies() { return mReplies; }
}
