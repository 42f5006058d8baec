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

    /** The host shows its loading dialog for a load of loadType. */
    default void showLoading(int loadType) {
    }

    /** The host's loading ended; refresh: the bar shows the playing state anew. */
    default void hideLoading(boolean refresh) {
    }

    /** The host's loading dialog; null for a host without one. */
    default com.zaltatro.android.common.widget.FragmentWidgets getLoadingDialog() {
        return null;
    }
}
