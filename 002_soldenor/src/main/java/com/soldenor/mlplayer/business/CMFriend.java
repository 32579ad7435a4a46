/*
 * Reads the friend list as teams, where each team row carries a "friends" array. Counts and items
 * are looked up by team index, then by position inside that team's array.
 */
package com.soldenor.mlplayer.business;

import org.json.JSONArray;
import org.json.JSONObject;

/** The user's friends, grouped by team (one request, no pages); Delete removes a friend (what 3). */
public class CMFriend extends CMSocialList
{
    public CMFriend(IMCommon.IMUpdateDataListener pListener1, IMCommon.IMSimpleResultListener pListener2) {
        super(pListener1, pListener2);
        mData.SetPaging(false);
    }

    public boolean Request() { return Load("friend_list"); }

    public int GetTeamCount() { return mData.size(); }

    public boolean GetTeam(int nTeam, TTeamItem pItem) { return mData.get(nTeam, pItem); }

    public int GetFriendCount(int nTeam) {
        JSONArray a = Friends(nTeam);
        // A missing team, or a team without a "friends" array, counts as zero friends.
        return a == null ? 0 : a.length();
    }

    public boolean GetFriend(int nTeam, int nChild, TFriendItem pItem) {
        JSONArray a = Friends(nTeam);
        // An out-of-range team or child gives a null row, so false is returned.
        JSONObject o = a == null ? null : a.optJSONObject(nChild);
        CMContentList.Fill(pItem, o);
        return o != null;
    }

    public boolean Delete(String sUsername) { return Send("friend_delete", "username", sUsername); }

    private JSONArray Friends(int nTeam) {
        JSONObject team = mData.get(nTeam);
        return team == null ? null : team.optJSONArray("friends");
    }
}
