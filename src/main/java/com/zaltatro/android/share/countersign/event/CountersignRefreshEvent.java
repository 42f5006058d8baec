package com.zaltatro.android.share.countersign.event;

/**
 * Posted when a countersign changed, so the screens that show it refresh.
 */
public class CountersignRefreshEvent {
}
