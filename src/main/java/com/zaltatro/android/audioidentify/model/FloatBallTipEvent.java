package com.zaltatro.android.audioidentify.model;

/** Posted on the EventBus to offer the floating identify ball to the user. */
public class FloatBallTipEvent {
}
