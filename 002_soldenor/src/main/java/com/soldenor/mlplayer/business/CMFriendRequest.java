package com.soldenor.mlplayer.business;

/** Friend requests sent to the user, paged; DoRequest agrees to or ignores one (what 3). */
public class CMFriendRequest extends CMSocialList
{
    public CMFriendRequest(IMCommon.IMUpdateDataListener pListener1, IMCommon.IMSimpleResultListener pListener2) {
        super(pListener1, pListener2);
    }

    public boolean Request() { return Load("friend_requests"); }

    public boolean GetItem(int nIndex, TFriendRequestItem pItem) { return mData.get(nIndex, pItem); }

    public boolean DoRequest(String sID, String sUsername, boolean bAgree) {
        return Send("friend_request_do", "id", sID, "username", sUsername, "agree", bAgree);
    }
}
