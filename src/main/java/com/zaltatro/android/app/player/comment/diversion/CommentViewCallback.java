/*
 * Contract for a comment item view: bind an entity into a view, refresh its state, and return the
 * view.
 */
package com.zaltatro.android.app.player.comment.diversion;

import android.view.View;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;

/**
 * 封装的是对一个View的处理方式
 */
public interface CommentViewCallback {

    void bindItem(View convertView, CommentEntity entity);
    void refreshState();
    View getItemView();
}
