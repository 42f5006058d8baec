package com.zaltatro.android.app.common.comment.widget;

import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;

import java.util.ArrayList;
import java.util.List;

/** Told which picture of a comment's (or a dynamic's) pictures was tapped: the pictures and its index. */
public interface ImageClickCallback {
    void onImageClick(ArrayList<CommentContentEntity.ImagesBean> images, int index);

    /** A caller holding the pictures as a plain List reaches the same callback. */
    default void onImageClick(List<CommentContentEntity.ImagesBean> images, int index) {
        onImageClick(images instanceof ArrayList ? (ArrayList<CommentContentEntity.ImagesBean>) images
                : new ArrayList<CommentContentEntity.ImagesBean>(images), index);
    }
}
