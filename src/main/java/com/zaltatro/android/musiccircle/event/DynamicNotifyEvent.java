package com.zaltatro.android.musiccircle.event;

/** Posted when the feed's friend-recommendation card was emptied or hidden, so the feed redraws. */
public class DynamicNotifyEvent {
}
