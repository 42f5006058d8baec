package com.zaltatro.android.musiccircle.event;

/**
 * Asks the dynamic tab to load the new-dynamic badge of the circles again.
 */
public class CircleBadgeRefreshEvent {
}
