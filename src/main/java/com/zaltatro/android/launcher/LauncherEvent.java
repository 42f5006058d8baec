package com.zaltatro.android.launcher;

/** Posted on the EventBus when the home screen's height changed (the hot seats opened or closed). */
public class LauncherEvent {
}
