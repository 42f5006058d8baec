package com.zaltatro.android.userCenter.guestpage.songlist;

/**
 * The playlist tabs' host as a list page sees it: whether the page of a list type is the one in
 * view, and the title bar to show for the page's sort mode and split state.
 */
public interface ExpandStateListener {

    boolean isCurrentPage(int position);

    void updateTitleBarStyle(int position, boolean value);

}
