package com.zaltatro.android.musiccircle.event;

/**
 * Asks the circle lists to load again (after the user joined or left a circle).
 */
public class RefreshCircleListEvent {
}
