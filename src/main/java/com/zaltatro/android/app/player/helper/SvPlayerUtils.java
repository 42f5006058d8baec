package com.zaltatro.android.app.player.helper;

import android.view.View;

/**
 * The turning of the player page's round cover as a whole: hold one cover where it is, pause,
 * stop or put all of them upright again, and a block that the page sets to keep the cover still
 * until it lifts it.
 */
public class SvPlayerUtils {
    private static boolean rotationBlocked;

    public static boolean isRotationBlocked() {
        return rotationBlocked;
    }

    public static void setRotationBlocked(boolean blocked) {
        rotationBlocked = blocked;
    }

    /** Keeps the cover at the angle it has reached. */
    public static void holdRotation(View view) {
        ImageAnimHelper.pause(view);
    }

    public static void pauseRotation() {
        for (View view : ImageAnimHelper.views()) {
            ImageAnimHelper.pause(view);
        }
    }

    public static void stopRotation() {
        for (View view : ImageAnimHelper.views()) {
            ImageAnimHelper.stop(view, false);
        }
    }

    /** Stops the covers and turns them upright. */
    public static void resetRotation() {
        for (View view : ImageAnimHelper.views()) {
            ImageAnimHelper.stop(view, true);
        }
    }
}
