/*
 * Bundles what a comment action needs: a source type, a list position, the DynamicEntity and an
 * int mode, all fixed at construction. A CommentFollowManager listener and a list of CommentEntity
 * extras can be attached afterwards. Their setters return this, so they chain after new, and both
 * stay null if never set.
 */
package com.zaltatro.android.musiccircle.event;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;

import java.util.ArrayList;

public class CommentParams {

    private int position;
    private DynamicEntity entity;
    private int mode;
    /**
     * Null unless setListener is called, so callers of getListener must handle null.
     */
    private CommentFollowManager listener = null;

    private int sourceType = -1;
    private ArrayList<CommentEntity> extras = null;

    public CommentParams(int sourceType, int position, DynamicEntity entity, int mode) {
        this.position = position;
        this.entity = entity;
        this.mode = mode;
        this.sourceType = sourceType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public CommentParams setExtras(ArrayList<CommentEntity> extras) {
        this.extras = extras;
        return this;
    }

    public int getPosition() {
        return position;
    }

    public DynamicEntity getEntity() {
        return entity;
    }

    public int getMode() {
        return mode;
    }

    public CommentParams setListener(CommentFollowManager listener) {
        this.listener = listener;
        return this;
    }

    public CommentFollowManager getListener() {
        return listener;
    }
}
