package com.zaltatro.fanxing.base.entity;

/** Posted on the EventBus when the user has signed in to the app (the live module then signs in too). */
public class KGLoginSuccessEvent {
}
