package com.zaltatro.android.common.event;

/** Posted on the EventBus to tell the screens that listen for it to finish. */
public class CloseActivityEvent {
}
