package com.zaltatro.android.musiccircle.bean;

import java.io.Serializable;

/** A user shown by an avatar: a circle's followers, a dynamic's author. */
public class UserEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    private long userId;
    private String avatar;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
