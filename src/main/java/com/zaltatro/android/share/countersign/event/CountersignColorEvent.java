package com.zaltatro.android.share.countersign.event;

/** Posted on the EventBus when the countersign bar is to take the primary colour again. */
public class CountersignColorEvent {
}
