package com.zaltatro.android.musiccircle.bean;

/** A user on the blacklist. */
public class BlackUser {
    public long userid;
    public String nickname;
    public String pic;
    public int sex;
}
