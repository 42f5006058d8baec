package com.zaltatro.segue.model;

/** Posted on the EventBus when the relay page's current song changed, so the page refreshes. */
public class SegueUpdateEvent {
}
