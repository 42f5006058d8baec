package com.zaltatro.common.permission;

import android.app.Activity;

/**
 * Which window asks for permissions in this process: PermissionActivity, or the copy that a screen
 * running in a task of its own (the mini-app stack) sets while it lives, so that the request shows
 * over that screen; the screen sets PermissionActivity back when it goes.
 */
public final class PermissionGlobalSetting {

    private static volatile Class<? extends Activity> processPermissionClass = PermissionActivity.class;

    private PermissionGlobalSetting() {
    }

    public static void setProcessPermissionClass(Class<? extends Activity> permissionClass) {
        processPermissionClass = permissionClass == null ? PermissionActivity.class : permissionClass;
    }

    public static Class<? extends Activity> getProcessPermissionClass() {
        return processPermissionClass;
    }
}
