package com.zaltatro.android.app.lockscreen;

/**
 * Whether the lock-screen player is showing: LockScreenActivity marks it between onStart and
 * onStop, so that a screen off doesn't ask for a second one.
 */
public class LockScreenHelper {

    private static volatile boolean showing;

    public static boolean isShowing() {
        return showing;
    }

    static void setShowing(boolean isShowing) {
        showing = isShowing;
    }
}
