package com.zaltatro.android.app.player.comment.views;

import android.view.View;

/**
 * What a comment list asks of its adapter beyond the plain list rows: whether a row takes
 * clicks, and a hook for a row view that the list drops.
 */
public interface CommentAdapterContract {

    /** True when the row at this position shows but takes no clicks. */
    boolean isPositionDisabled(int position);

    /** Called with a row view that the list has removed. */
    void onViewRemoved(View view);
}
