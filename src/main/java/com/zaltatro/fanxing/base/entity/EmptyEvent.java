package com.zaltatro.fanxing.base.entity;

/**
 * Posted on the EventBus so that a screen registered with it (which EventBus requires to have an
 * onEvent method) always has one to receive; it carries nothing.
 */
public class EmptyEvent {
}
