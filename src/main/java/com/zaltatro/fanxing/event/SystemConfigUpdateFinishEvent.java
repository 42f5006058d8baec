package com.zaltatro.fanxing.event;

/** Posted on EventBus when a system config request has ended, whether it succeeded or failed. */
public class SystemConfigUpdateFinishEvent {
}
