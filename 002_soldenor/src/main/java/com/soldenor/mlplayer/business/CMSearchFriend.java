package com.soldenor.mlplayer.business;

/** People whose name holds a keyword, paged; AddFriend sends one a friend request (what 3). */
public class CMSearchFriend extends CMSocialList
{
    public CMSearchFriend(IMCommon.IMUpdateDataListener pListener1, IMCommon.IMSimpleResultListener pListener2) {
        super(pListener1, pListener2);
    }

    public boolean Search(String sKey) { return Load("friend_search", "key", sKey); }

    public boolean GetItem(int nIndex, TSearchFriendItem pItem) { return mData.get(nIndex, pItem); }

    public boolean AddFriend(String sUsername) { return Send("friend_add", "username", sUsername); }
}
