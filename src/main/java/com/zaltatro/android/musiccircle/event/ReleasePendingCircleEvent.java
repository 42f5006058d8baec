package com.zaltatro.android.musiccircle.event;

/**
 * Lets the circle page show the circle list that it held back while hidden.
 */
public class ReleasePendingCircleEvent {
}
