/*
 * Holds a string key and a comment entity in two public mutable fields, which the constructor sets
 * together.
 */
package com.zaltatro.android.app.player.comment.event;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;

/**
 * 评论实体封装后的键值对
 */
public class CommentKeyPair {
    public String key;
    public CommentEntity comment;

    public CommentKeyPair(String key, CommentEntity commentEntity) {
        this.key = key;
        this.comment = commentEntity;
    }
}
