package com.zaltatro.android.share.countersign.event;

/** Posted on the EventBus to ask for the play queue to be shown. */
public class ShowPlayQueueEvent {
}
