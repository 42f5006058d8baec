package com.zaltatro.common.utils.statusbar;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import com.zaltatro.common.utils.immersive.ImmersiveHelper;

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

    /** Puts a skin's status bar style on the window: 1 dark icons, 0 light ones. */
    public static void setStatusBarStyle(Window window, int style) {
        setStatusBarLightMode(window, style == 1);
    }

    /** As setStatusBarLightMode for the activity's window. */
    public static void setStatusBarLightMode(Activity activity, boolean light) {
        if (activity != null) {
            setStatusBarLightMode(activity.getWindow(), light);
        }
    }

    public static void setLightMode(Activity activity, boolean light) {
        setStatusBarLightMode(activity, light);
    }

    public static void setLightStatusBar(Activity activity, boolean light) {
        setStatusBarLightMode(activity, light);
    }

    public static void setStatusBarDarkText(Activity activity, boolean dark) {
        setStatusBarLightMode(activity, dark);
    }

    public static void setLightStatusBar(Window window, boolean light) {
        setStatusBarLightMode(window, light);
    }

    /** Dark status bar text and icons (for a light page) when dark is true. */
    public static void setDarkStatusBarText(Window window, boolean dark) {
        setStatusBarLightMode(window, dark);
    }

    public static void setStatusBarDarkText(Window window, boolean dark) { setStatusBarLightMode(window, dark); }

    /** Dark status bar icons over the activity's page when dark is true. */
    public static void setStatusBarDark(Activity activity, boolean dark) {
        if (activity != null) {
            setStatusBarLightMode(activity.getWindow(), dark);
        }
    }

    public static void setDarkMode(Activity activity, boolean dark) { setStatusBarDark(activity, dark); }
    public static void setDarkIcons(Activity activity, boolean dark) { setStatusBarDark(activity, dark); }
    public static void setStatusBarDarkIcon(Activity activity, boolean dark) { setStatusBarDark(activity, dark); }
    public static void updateStatusBar(Activity activity, boolean dark) { setStatusBarDark(activity, dark); }
    public static void updateStatusBarMode(Activity activity, boolean dark) { setStatusBarDark(activity, dark); }

    /** With transparent, the activity's page draws under a transparent status bar. */
    public static void setStatusBarTransparent(Activity activity, boolean transparent) {
        if (activity != null && transparent) {
            ImmersiveHelper.apply(activity.getWindow());
        }
    }
}
