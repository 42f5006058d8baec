package com.zaltatro.fanxing.event;

/** Posted on EventBus when the live service's system config has been received and applied. */
public class SystemConfigUpdateEvent {
}
