package com.zaltatro.android.app.common.comment.entity;

import java.util.ArrayList;

/**
 * The like info of a comment or feed item: how many liked it, who (supporters), and the comments
 * that came along with it (extras).
 */
public class CommentResponse {
    public int likeCount;
    public ArrayList<CommentUser> supporters;
    public ArrayList<CommentEntity> extras;
    /** One page of the users who liked it, as rows of the like list (user, avatar and when they liked it). */
    public ArrayList<CommentEntity> items;
}
