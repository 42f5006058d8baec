package com.zaltatro.android.app.common.comment.entity;

/** The comment count of one item (its key, such as a song hash), as the comment service gives it. */
public class CommentInfo {
    public String key;
    /** How many comments the item has. */
    public long partyNumber;
}
