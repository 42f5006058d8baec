package com.zaltatro.fanxing.base.entity;

/** Posted on the EventBus when the user has signed out. */
public class LogoutSuccessEvent {
}
