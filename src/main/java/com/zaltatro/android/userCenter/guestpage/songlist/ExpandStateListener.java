package com.zaltatro.android.userCenter.guestpage.songlist;

/**
 * Expanded state is keyed by position, so it follows positions, not items.
 */
public interface ExpandStateListener {

    boolean isExpanded(int position);

    void setExpanded(int position, boolean value);

}
