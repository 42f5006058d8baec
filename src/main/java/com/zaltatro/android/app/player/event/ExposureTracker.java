package com.zaltatro.android.app.player.event;

/**
 * Asks the player page (in a debug build) to report its like state for exposure checks; isLiked is
 * the like state the asker holds, which the page compares with its like button's.
 */
public class ExposureTracker {
    public final boolean isLiked;

    public ExposureTracker(boolean isLiked) {
        this.isLiked = isLiked;
    }
}
