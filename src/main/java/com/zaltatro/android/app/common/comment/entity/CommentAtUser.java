package com.zaltatro.android.app.common.comment.entity;

/** A user that a comment @-mentions, as its share card passes them on (as JSON). */
public class CommentAtUser {
    public long id;
    public String name;
}
