package com.zaltatro.common.useraccount.entity;

/** A user on the signed-in user's block list, with the app (source) and time of blocking. */
public class FriendEntry {
    public long userId;
    public String nickname;
    public String pic = "";
    public int source;
    public String addTime;
}
