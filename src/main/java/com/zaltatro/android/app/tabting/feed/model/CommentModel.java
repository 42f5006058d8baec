/*
 * Feed card that carries a list of comments and a flag telling whether more comments exist.
 */
package com.zaltatro.android.app.tabting.feed.model;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;

import java.util.List;

/**
 * 评论
 */
public class CommentModel extends TabModel {
    public List<CommentEntity> comments;
    public boolean hasMore;

    @Override
    public String getTitle() {
        return "评论";
    }
}
