package com.zaltatro.common.event;

/** A shared state notice on the EventBus; the listening tab subscribes to it and takes no action. */
public class CommonStateEvent {
}
