package com.zaltatro.android.netmusic.bills.comment.entity;

/** The comment count of one commented object, such as a playlist, keyed by the id it was asked for. */
public class SpecialCommentEntity {
    /** The id as it was sent in the request's childrenid list. */
    public String id;
    public long count;
    /** The id of the newest comment the count includes; 0 when the answer names none. */
    public long lastCommentId;
}
