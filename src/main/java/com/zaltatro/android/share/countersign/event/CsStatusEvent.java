package com.zaltatro.android.share.countersign.event;

/** Posted on the EventBus when the player page shows or is left, so the countersign bar checks its state again. */
public class CsStatusEvent {
}
