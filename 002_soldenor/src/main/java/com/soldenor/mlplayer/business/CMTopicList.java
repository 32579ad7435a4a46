package com.soldenor.mlplayer.business;

/** The topics of a group, last updated first, paged; SendNewTopic opens one (what 3). */
public class CMTopicList extends CMSocialList
{
    public CMTopicList(IMCommon.IMUpdateDataListener pListener1, IMCommon.IMSimpleResultListener pListener2) {
        super(pListener1, pListener2);
    }

    public boolean Request(String sGroupID) { return Load("topic_list", "group", sGroupID); }

    public boolean GetItem(int nIndex, TTopicItem pItem) { return mData.get(nIndex, pItem); }

    public boolean SendNewTopic(String sGroupID, String sMessage, String sTitle) {
        return Send("topic_new", "group", sGroupID, "message", sMessage, "title", sTitle);
    }
}
