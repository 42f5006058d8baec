package com.zaltatro.android.audioidentify.model;

/** Posted on the EventBus when the listen tab is not to keep recording after an identification stops. */
public class FlagEvent {
}
