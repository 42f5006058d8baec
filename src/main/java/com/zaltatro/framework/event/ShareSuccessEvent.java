package com.zaltatro.framework.event;

/** Posted on the EventBus when a whole share flow ended in success. */
public class ShareSuccessEvent {
}
