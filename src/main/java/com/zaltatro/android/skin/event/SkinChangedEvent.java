package com.zaltatro.android.skin.event;

/** Posted on the default EventBus after the user applied a new skin or skin background. */
public class SkinChangedEvent {
}
