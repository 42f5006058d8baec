package com.zaltatro.common.base.ktvplayingbar;

/**
 * The karaoke mini bar, as the frame shows it for the pages that have it.
 */
public interface PlayerStateCallback {

    /** allowHide: the bar may hide even while it plays. */
    void setMiniBarVisible(boolean visible, boolean allowHide);
}
