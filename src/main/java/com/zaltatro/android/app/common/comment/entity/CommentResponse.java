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
}
