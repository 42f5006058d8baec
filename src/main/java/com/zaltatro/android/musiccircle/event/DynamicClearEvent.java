package com.zaltatro.android.musiccircle.event;

/** Posted on the EventBus to have the open feeds and dynamic pages drop what they show. */
public class DynamicClearEvent {
}
