package com.soldenor.mlplayer.business;

/**
 * The user's groups or a group search, paged; AddGroup and ExitGroup join or leave one (what 3).
 * The no-argument constructor has no listeners.
 */
public class CMGroup extends CMSocialList
{
    public CMGroup() {
        super(null, null);
    }

    public CMGroup(IMCommon.IMUpdateDataListener pListener1, IMCommon.IMSimpleResultListener pListener2) {
        super(pListener1, pListener2);
    }

    public boolean RequestMyGroup() { return Load("group_my"); }

    public boolean SearchGroup(String sKey) { return Load("group_search", "key", sKey); }

    public boolean GetItem(int nIndex, TGroupItem pItem) { return mData.get(nIndex, pItem); }

    public boolean AddGroup(String sGroupID) { return Send("group_join", "id", sGroupID); }

    public boolean ExitGroup(String sGroupID) { return Send("group_exit", "id", sGroupID); }
}
