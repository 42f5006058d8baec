package com.zaltatro.android.netmusic.bills.singer.main.entity;

/** A fan on a singer's fans rank, as the rank's avatars show them: the user and the avatar. */
public class SingerAvatarItem {
    private long userId;
    private String nickName;
    private String avatarUrl;

    public SingerAvatarItem(long userId, String nickName, String avatarUrl) {
        this.userId = userId;
        this.nickName = nickName;
        this.avatarUrl = avatarUrl;
    }

    public long getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
