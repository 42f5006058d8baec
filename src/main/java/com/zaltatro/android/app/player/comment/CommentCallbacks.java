package com.zaltatro.android.app.player.comment;

import com.zaltatro.android.app.common.comment.entity.CommentEntityCombiner;

/**
 * A comment list page (or its delegate) that the list's rows hand a tapped comment to, wrapped
 * with what it was posted on: {@link #onCombinerUpdate} opens what the comment is about,
 * {@link #onCombinerPosted} the content it was posted on (the song, list or video). The rows
 * that open a comment's detail ({@link #openCommentDetail}, {@link #onEntityCombined}) open
 * what the comment is about.
 */
public interface CommentCallbacks {

    void onCombinerUpdate(CommentEntityCombiner combiner, boolean withSmile);

    void onCombinerPosted(CommentEntityCombiner combiner);

    default void openCommentDetail(CommentEntityCombiner combiner) {
        onCombinerUpdate(combiner, false);
    }

    default void onEntityCombined(CommentEntityCombiner combiner) {
        onCombinerUpdate(combiner, false);
    }
}
