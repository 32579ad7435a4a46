package com.soldenor.mlplayer.business;

/**
 * Microblog posts: the public feed, private messages to the user, the user's own posts (paged
 * while SetPaging(true)) and the replies to one post; sending, replying and deleting answer as
 * what 3.
 */
public class CMMicroblog extends CMSocialList
{
    public CMMicroblog(IMCommon.IMUpdateDataListener pListener1, IMCommon.IMSimpleResultListener pListener2) {
        super(pListener1, pListener2);
    }

    public void SetPaging(boolean bPaging) { mData.SetPaging(bPaging); }

    public boolean GetPublic() { return Load("blog_public"); }

    public boolean GetPrivate() { return Load("blog_private"); }

    public boolean GetSelf() { return Load("blog_self"); }

    public boolean GetReply(String sMsgID) { return Load("blog_replies", "id", sMsgID); }

    public boolean GetItem(int nIndex, TMessageItem pItem) { return mData.get(nIndex, pItem); }

    public boolean SendMsg(String sText) { return Send("blog_send", "text", sText); }

    /** A private message to one user. */
    public boolean SendMsg(String sUsername, String sText) { return Send("blog_send", "to", sUsername, "text", sText); }

    public boolean ReplyMsg(String sMsgID, String sText) { return Send("blog_reply", "id", sMsgID, "text", sText); }

    public boolean DeleteMsg(String sMsgID) { return Send("blog_delete", "id", sMsgID); }
}
