package com.zaltatro.android.musiccircle.event;

/**
 * Asks the shown circle page to refresh itself once, at most once a second.
 */
public class CircleAutoRefreshEvent {
}
