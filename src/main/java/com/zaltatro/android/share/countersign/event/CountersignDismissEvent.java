package com.zaltatro.android.share.countersign.event;

/** Posted on the EventBus to close the countersign bar. */
public class CountersignDismissEvent {
}
