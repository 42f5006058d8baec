/*
 * Holds a reply range and its page size for the show-more row. ShowMoreAdapter passes endIndex
 * before startIndex to its listener, matching that interface's parameter order.
 */
package com.zaltatro.android.app.remixflutter.comment.adapter;

import com.zaltatro.android.app.remixflutter.data.CommentResultEntity;

import java.util.List;

public class ReplyPageInfo {

    public int startIndex;

    public int endIndex;

    public int pageSize;

    public List<CommentResultEntity.DataBean.CmtListBean.CmtBean.CommentReplyEntity> replies;

    public ReplyPageInfo(int startIndex, int endIndex, int pageSize, List<CommentResultEntity.DataBean.CmtListBean.CmtBean.CommentReplyEntity> replies) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.replies = replies;
        this.pageSize = pageSize;
    }
}
