/*
 * Switches an activity's status bar icons between dark and light. It tries two vendor-specific
 * reflection routes and then the platform visibility flags, and keeps the last applied choice in a
 * static field for isDarkIcon. The return value tells which route ended the call.
 */
package com.zaltatro.android.common.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 状态栏黑白色调
 */
public class LocationUtil {

    private static boolean darkIcon = false;

    /**
     * Returns 0 below KitKat or when nothing applied. It returns 1 or 2 when only the setMiui or
     * setMeizu helper succeeded on API 19-20, 3 on API 23 and above whatever the helpers did, and
     * 4 on API 21-22. The helpers are tried first on every device from KitKat on.
     */
    public static int setStatusBarDarkIcon(Activity activity, boolean dark) {

        int level = 0;
        View decorView = activity.getWindow().getDecorView();
        int oldUi = decorView.getSystemUiVisibility();
        int ui = oldUi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (setMiuiStatusBarDarkIcon(activity.getWindow(), dark)) {
                level = 1;
            } else if (setMeizuStatusBarDarkIcon(activity.getWindow(), dark)) {
                level = 2;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                if (dark) {
                    ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                level = 3;
                // The decor view is updated only when the flag bit actually changes.
                if (ui != oldUi) {
                    decorView.setSystemUiVisibility(ui);
                }
            } else if (Build.VERSION.SDK_INT >= 21) {
                if (dark) {
                    ui |= 0x10;
                } else {
                    ui &= ~0x10;
                }
                if (ui != oldUi) {
                    decorView.setSystemUiVisibility(ui);
                }
                // Records the new state before returning on this path.
                darkIcon = dark;
                return 4;
            }
        }
        // darkIcon changes only when some route succeeded; at level 0 it keeps its previous value.
        if (level > 0) {
            darkIcon = dark;
        }
        return level;

    }

    public static boolean isDarkIcon() {
        return darkIcon;
    }

    public static boolean setMeizuStatusBarDarkIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Both fields are looked up by name; where they do not exist, getDeclaredField
                // throws and the method returns false.
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit comes from a static field read with a null instance. It is set or
                // cleared in this window's flags, which are written back through setAttributes.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception ignore) {

            }
        }
        return result;
    }

    public static boolean setMiuiStatusBarDarkIcon(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // Class.forName throws where this class does not exist, so result stays false
                // there.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                field.setAccessible(true);
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                extraFlagField.setAccessible(true);
                // setExtraFlags takes a value and a mask: dark sets the flag bits, light passes 0
                // to clear them, and the mask limits the change to that flag.
                extraFlagField.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
                result = true;
            } catch (Exception ignore) {

            }
        }
        return result;
    }
}
