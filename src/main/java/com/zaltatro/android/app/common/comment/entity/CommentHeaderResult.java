package com.zaltatro.android.app.common.comment.entity;

/**
 * The header of a comment page: the answer's status (1: success), the like count of the item
 * (content; null when the answer carried none) and the hash the later requests of the page use
 * (null: keep the current one).
 */
public class CommentHeaderResult {
    public int status;
    public Integer content;
    public String commentHash;
}
