package com.zaltatro.common.useraccount.entity;

/** A user on the signed-in user's blacklist: who it is and when they were blacklisted. */
public class BlacklistUser {
    public long userId;
    public String nickname;
    public String avatarUrl;
    public String blacklistTime;
}
