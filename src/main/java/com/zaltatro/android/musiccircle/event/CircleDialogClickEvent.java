package com.zaltatro.android.musiccircle.event;

/** Posted on the EventBus when the circle dialog's button is tapped, before the dialog dismisses. */
public class CircleDialogClickEvent {
}
