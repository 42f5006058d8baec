package com.zaltatro.android.musiccircle.event;

/**
 * Asks the circle pages to load their circles again.
 */
public class CircleRefreshEvent {
}
