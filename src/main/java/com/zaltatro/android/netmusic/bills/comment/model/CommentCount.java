/*
 * Plain data holder pairing a comment count with a user's nickname and ID.
 */
package com.zaltatro.android.netmusic.bills.comment.model;

public class CommentCount {
    /** 评论数量 */
    public int commentCount;

    /** 昵称 */
    public String nickname;

    /** 用户ID */
    public int userId;
}
