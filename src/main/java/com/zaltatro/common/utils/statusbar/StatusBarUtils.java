package com.zaltatro.common.utils.statusbar;

import android.view.View;
import android.view.Window;

/**
 * Dark status bar icons over a light page, light ones over a dark page.
 */
public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    /** With light true the bar's icons turn dark, for a light background. */
    public static void setStatusBarLightMode(Window window, boolean light) {
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    public static void setLightMode(Window window, boolean light) {
        setStatusBarLightMode(window, light);
    }

    public static void setLightStatusBar(Window window, boolean light) {
        setStatusBarLightMode(window, light);
    }
}
