package com.zaltatro.android.musiccircle.event;

/**
 * Asks the dynamic pages to report what their lists showed.
 */
public class DynamicStatEvent {
}
