package com.zaltatro.android.audioidentify.model;

/** Posted on the EventBus to stop a running identification and reset the page. */
public class ShutdownEvent {
}
