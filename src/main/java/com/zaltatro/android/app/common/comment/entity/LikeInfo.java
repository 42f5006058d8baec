package com.zaltatro.android.app.common.comment.entity;

/** The likes of a comment as lists show them: the count, whether this user liked it, and which buttons show. */
public class LikeInfo {
    public int likeCount;
    public boolean liked;
    public int show_like = 1;
    public int show_oppose;
    // the same state as other list versions name it
    public int count;
    public boolean hasLiked;
    public boolean haslike;
    public boolean hasoppose;

    public LikeInfo() {
    }

    public LikeInfo(int likeCount, boolean liked) {
        this.likeCount = likeCount;
        this.liked = liked;
    }
}
