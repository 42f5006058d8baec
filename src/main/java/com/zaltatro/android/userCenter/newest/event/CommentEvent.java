/*
 * Event payload that holds a comment and its list position in public fields, plus a source string
 * that stays private to the event.
 */
package com.zaltatro.android.userCenter.newest.event;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;

public class CommentEvent {
    public CommentEntity comment;
    public int position;
    private String source;

    public CommentEvent(CommentEntity comment, int position, String source) {
        this.comment = comment;
        this.position = position;
        this.source = source;
    }
}
