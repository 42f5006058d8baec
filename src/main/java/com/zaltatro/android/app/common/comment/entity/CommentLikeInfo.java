package com.zaltatro.android.app.common.comment.entity;

/** The likes of a music-zone comment; the same fields as {@link LikeInfo}. */
public class CommentLikeInfo extends LikeInfo {
    public CommentLikeInfo() {
    }

    public CommentLikeInfo(int likeCount, boolean liked) {
        super(likeCount, liked);
    }
}
