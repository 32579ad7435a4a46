package com.soldenor.mlplayer.business;

/** One team (group of friends) of CMFriend. Values are Java fields filled by the engine. */
public class TTeamItem
{
    private String mTitle = "";

    public String GetTitle() { return mTitle; }
}
