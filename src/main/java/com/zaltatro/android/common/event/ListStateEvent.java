package com.zaltatro.android.common.event;

/** A list state notice on the EventBus; the listening tab subscribes to it and takes no action. */
public class ListStateEvent {
}
