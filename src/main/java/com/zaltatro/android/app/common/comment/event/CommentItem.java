/*
 * Pairs a public, changeable string tag with a comment entity that is set once in the constructor
 * and only read through getEntity.
 */
package com.zaltatro.android.app.common.comment.event;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;

public class CommentItem {
    public String tag;
    private CommentEntity entity;

    public CommentItem(String tag,CommentEntity entity){
        this.tag = tag;
        this.entity = entity;
    }

    public CommentEntity getEntity() {
        return entity;
    }
}
