package com.zaltatro.android.app.common.comment.entity;

import java.util.ArrayList;

/**
 * The like info of a comment or feed item: how many liked it, who (supporters), and the comments
 * that came along with it (extras). As a page of a comment page loader it also carries the
 * answer's status (1: success), whether a next page follows, and on the first page the commented
 * item itself (firstPageInfo).
 */
public class CommentResponse {
    public int likeCount;
    public ArrayList<CommentUser> supporters;
    public ArrayList<CommentEntity> extras;
    public int status;
    public boolean hasNext;
    public CommentEntity firstPageInfo;

    /** The page brought comments. */
    public boolean hasComments() {
        return extras != null && !extras.isEmpty();
    }

    public boolean isEmpty() {
        return !hasComments();
    }

    public boolean hasNextPage() {
        return hasNext;
    }

    public boolean hasFirstPageInfo() {
        return firstPageInfo != null;
    }
}
