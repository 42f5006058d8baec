package com.zaltatro.android.app.common.comment.widget;

import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;

import java.util.List;

/** Told which picture of a comment's (or a dynamic's) pictures was tapped: the pictures and its index. */
public interface ImageClickCallback {
    void onImageClick(List<CommentContentEntity.ImagesBean> images, int index);
}
