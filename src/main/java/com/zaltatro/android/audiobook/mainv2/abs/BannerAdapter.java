package com.zaltatro.android.audiobook.mainv2.abs;

import android.view.View;

/**
 * A radio page's list adapter that carries the page's banner as its header row.
 */
public interface BannerAdapter {

    /** The banner view to show as the list's first row. */
    void setHeaderView(View header);

    /** Redraws every row (the list adapter's own). */
    void notifyDataSetChanged();

    /** Makes the row holders the adapter keeps ready before the list is shown. */
    void initHolders();

    /** The rows' holders shown now draw their data again (the playing state changed). */
    default void notifyHolders() {
    }

    /** The banner header is in the list now: rows that stood in for it (skeletons) go. */
    default void onHeaderShown() {
    }

    /** The skin changed: the rows are drawn again in its colours. */
    default void updateSkin() {
        notifyDataSetChanged();
    }

    /** The header row changed its height: the rows are made ready again before the list redraws. */
    default void resetData() {
        initHolders();
    }

    /** The page is going away: the adapter lets go of what it holds. */
    default void release() {
    }

    /** The same as {@link #release()}, under the name some pages call it by. */
    default void onDestroy() {
        release();
    }
}
