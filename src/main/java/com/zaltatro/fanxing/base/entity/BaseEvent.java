package com.zaltatro.fanxing.base.entity;

/** Marks the events that the live module posts on the EventBus. */
public interface BaseEvent {
}
