package com.zaltatro.android.app.common.comment.entity;

/** A user who liked a comment, as the comment's detail page shows it: a row of avatars. */
public class LikeUserEntity {
    /** The user's id as the server sends it (a number in text). */
    public String userId;
    public String userName;
    public String avatarUrl;

    public LikeUserEntity() {
    }

    public LikeUserEntity(String userId, String userName, String avatarUrl) {
        this.userId = userId;
        this.userName = userName;
        this.avatarUrl = avatarUrl;
    }
}
