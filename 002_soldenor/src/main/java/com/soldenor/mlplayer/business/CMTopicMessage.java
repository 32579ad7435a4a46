/*
 * Loads a topic's messages through CMSocialList.Load and reads each one from the shared list into
 * a TTopicMessageItem. ReplyTopic goes through Send, so its result reaches the simple-result
 * listener.
 */
package com.soldenor.mlplayer.business;

/** The messages of a topic, oldest first, paged; ReplyTopic adds one (what 3). */
public class CMTopicMessage extends CMSocialList
{
    public CMTopicMessage(IMCommon.IMUpdateDataListener pListener1, IMCommon.IMSimpleResultListener pListener2) {
        super(pListener1, pListener2);
    }

    public boolean Request(String sTopicID) { return Load("topic_messages", "topic", sTopicID); }

    public boolean GetItem(int nIndex, TTopicMessageItem pItem) { return mData.get(nIndex, pItem); }

    public boolean ReplyTopic(String sGroupID, String sMessage, String sTopicID) {
        return Send("topic_reply", "group", sGroupID, "message", sMessage, "topic", sTopicID);
    }
}
