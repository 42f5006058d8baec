package com.zaltatro.android.common.utils;

import android.content.Context;
import android.content.pm.ShortcutManager;
import android.os.Build;

/**
 * The app's shortcuts on the home screen.
 */
public class ShortcutUtils {
    /** Whether the home screen holds one of the app's pinned shortcuts (known from Android 8 on). */
    public static boolean hasDesktopShortcut(Context context) {
        if (context == null || Build.VERSION.SDK_INT < 26) {
            return false;
        }
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        return manager != null && !manager.getPinnedShortcuts().isEmpty();
    }
}
