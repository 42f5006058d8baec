/*
 * Holds a topic comment, its CommentResult extra and its list position in public mutable fields
 * that the single constructor sets together.
 */
package com.zaltatro.android.app.topic.item;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentResult;

public class TopicCommentItem {
    public TopicCommentItem(CommentEntity comment, CommentResult extra, int position) {
        this.comment = comment;
        this.extra = extra;
        this.position = position;
    }

    public int position;
    public CommentEntity comment;
    public CommentResult extra;
}
