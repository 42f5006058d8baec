package com.zaltatro.android.app.player.domain.fanxing;

/**
 * Whether the player page's live pop (the room query's panel) shows; its close button turns it off.
 */
public class PlayerStateController {
    private static volatile boolean showing;

    public static void setShowing(boolean isShowing) {
        showing = isShowing;
    }

    /** The live pop shows (it takes the title bar's right side). */
    public static boolean isShowing() {
        return showing;
    }
}
