package com.zaltatro.android.app.player.util;

import android.app.Activity;
import android.view.View;

/** The player page's window: full screen over the status bar while the page shows, back after. */
public final class PlayerViewUtils {

    private static final int FULL_SCREEN_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

    private PlayerViewUtils() {
    }

    /** Lays the view's window out under the status bar (full) or below it. */
    public static void setFullScreen(View view, boolean full) {
        if (view == null) {
            return;
        }
        int flags = view.getSystemUiVisibility();
        view.setSystemUiVisibility(full ? flags | FULL_SCREEN_FLAGS : flags & ~FULL_SCREEN_FLAGS);
    }

    /** The activity's status bar back as it is outside the player page. */
    public static void resetStatusBar(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        setFullScreen(activity.getWindow().getDecorView(), false);
    }
}
