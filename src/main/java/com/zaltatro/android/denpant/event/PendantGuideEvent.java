package com.zaltatro.android.denpant.event;

/**
 * Posted on the EventBus when the pendant's comment guide has been shown.
 */
public class PendantGuideEvent {
}
