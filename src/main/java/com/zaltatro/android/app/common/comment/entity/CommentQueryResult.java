package com.zaltatro.android.app.common.comment.entity;

/**
 * The answer of a single comment's lookup (a comment, or a post kept as one): the server's status
 * and error, and the entity itself, null when it wasn't found.
 */
public class CommentQueryResult {
    public int status;
    public int errorCode;
    public String error;
    public CommentEntity data;
}
