package com.zaltatro.android.app;

/**
 * What the app tells a screen that hosts the playing bar (the main screen, the mini-app stack):
 * the screen's display went on or off, and a task tip should go. A host that shows neither leaves
 * them as they are.
 */
public interface AppCallback {

    /** The display went off (screenLocked) or came back; isContinue: playback goes on. */
    default void onDisplayStateChanged(boolean isContinue, boolean screenLocked) {
    }

    default void dismissTaskTip() {
    }
}
