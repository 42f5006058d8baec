package com.zaltatro.android.audiobook.event;

/** An audiobook state notice on the EventBus; the listening tab subscribes to it and takes no action. */
public class AudioBookStateEvent {
}
