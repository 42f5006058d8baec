package com.zaltatro.android.netmusic.callback;

/**
 * What a song list page does for its list: load the next rows when the end is reached, and drop
 * the rows the edit mode deleted (their positions in the list).
 */
public interface SelectionCallback {
    void onLoadMore();

    void onDeleteSelected(int[] positions);
}
