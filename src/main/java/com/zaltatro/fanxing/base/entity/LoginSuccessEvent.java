package com.zaltatro.fanxing.base.entity;

/** Posted on the EventBus when the live-service sign-in succeeds. */
public class LoginSuccessEvent {
}
