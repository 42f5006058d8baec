package com.zaltatro.dto.sing.event;

import com.zaltatro.dto.sing.opus.CommentData;

import java.util.List;

/** The first comments of one feed post (by its feed id), as the feed's comment lookup sends them. */
public class EventCommentInfo {
    private long feedId;
    private List<CommentData> commentList;

    public long getFeedId() {
        return feedId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }

    public List<CommentData> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<CommentData> commentList) {
        this.commentList = commentList;
    }
}
