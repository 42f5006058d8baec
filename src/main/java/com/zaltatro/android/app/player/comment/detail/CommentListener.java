package com.zaltatro.android.app.player.comment.detail;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentResponse;

/**
 * What a comment page loader (this package's CommentPageLoader and the music circle's) tells the
 * page it loads for: the dynamic comment page and the comment reply page implement it.
 */
public interface CommentListener {

    /**
     * Called on the io thread once a page has been fetched, before its result is delivered on the
     * main thread; the page blocks here until it has first started.
     */
    void awaitFirstStart();

    /**
     * The first page carried the commented item itself (the parent comment of a reply page); a
     * page that shows no such detail leaves it.
     */
    default void onCommentDetailLoaded(CommentEntity entity) {
    }

    /** A page loaded: its like count, supporters and the comments that came with it. */
    void onLikeInfoLoaded(CommentResponse response);

    /** A page or header request answered with no data or a failure status. */
    void onLoadFailed(boolean isEmpty);

    /** The header request answered with the item's like count. */
    void setLikeCount(int likeCount);
}
