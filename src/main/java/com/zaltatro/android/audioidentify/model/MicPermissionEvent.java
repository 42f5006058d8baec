package com.zaltatro.android.audioidentify.model;

/** Posted on the EventBus when identifying needs the microphone permission asked for. */
public class MicPermissionEvent {
}
