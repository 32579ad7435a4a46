/*
 * Exposes one found person's name, icon and four counts (point, experience, popular, friends)
 * through getters only; the class never writes its fields, so until filled each reads "" or 0.
 */
package com.soldenor.mlplayer.business;

/** One person found by CMSearchFriend. Values are Java fields filled by the engine. */
public class TSearchFriendItem
{
    private String mUsername = "";
    private String mFullname = "";
    private String mIcon = "";
    private int mPoint = 0;
    private int mExperience = 0;
    private int mPopular = 0;
    private int mFriends = 0;

    public String GetUsername() { return mUsername; }
    public String GetFullname() { return mFullname; }
    public String GetIcon() { return mIcon; }
    public int GetPoint() { return mPoint; }
    public int GetExperience() { return mExperience; }
    public int GetPopular() { return mPopular; }
    public int GetFriends() { return mFriends; }
}
