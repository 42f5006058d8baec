/*
 * Carries what the load-more row needs: the reply list, the offset to load from, the total reply
 * count and the page size, all read directly by LoadMoreAdapter.
 */
package com.zaltatro.android.app.remixflutter.comment.adapter;

import com.zaltatro.android.app.remixflutter.data.CommentResultEntity;

import java.util.List;

public class ReplyBundle {

    public int total;

    public int offset;

    public int pageSize;

    public List<CommentResultEntity.DataBean.CmtListBean.CmtBean.CommentReplyEntity> comments;

    /**
     * totalSize, the third argument, is stored in total.
     */
    public ReplyBundle(List<CommentResultEntity.DataBean.CmtListBean.CmtBean.CommentReplyEntity> comments, int offset, int totalSize, int pageSize) {
        this.offset = offset;
        this.total = totalSize;
        this.pageSize = pageSize;
        this.comments = comments;
    }
}
