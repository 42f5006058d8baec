package com.zaltatro.android.audioidentify.model;

/** Posted on the EventBus to set the identify page's views back to the idle state. */
public class ResetViewsEvent {
}
