package com.zaltatro.android.app.player.state;

import android.app.KeyguardManager;
import android.content.Context;

import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.common.app.KGCommonApplication;

/**
 * The player page's state that outlives one showing of the page: its mode (in mode 3 the back key
 * switches the player style instead of leaving), whether the page shows, and the background style
 * it shows. {@link #reset()} brings it back to the normal mode once nothing plays in the background.
 */
public class PlayerPageState {

    /** The page's mode; 0 the normal page, 3 the mode in which back switches the style. */
    public static int currentMode;

    private static boolean showing;

    public static void setShowing(boolean isShowing) {
        showing = isShowing;
    }

    public static boolean isShowing() {
        return showing;
    }

    /** Back to the normal page, not showing. */
    public static void reset() {
        currentMode = 0;
        showing = false;
    }

    /** Whether the screen is locked (the key guard covers the page). */
    public static boolean isLocked() {
        Context context = KGCommonApplication.getContext();
        KeyguardManager keyguard = context == null ? null
                : (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardLocked();
    }

    /** The background style the page shows now. */
    public static PlayStateHolder.BackgroundStyle getBackgroundStyle() {
        return PlayStateHolder.getBackgroundStyle();
    }
}
