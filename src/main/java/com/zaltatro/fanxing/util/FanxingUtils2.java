package com.zaltatro.fanxing.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import com.zaltatro.common.permission.KGPermission;

/**
 * What the system lets the app do for the live pages and the lyric windows: draw over other apps
 * (the floating window permission) and show notifications (pushes reach the user).
 */
public class FanxingUtils2 {
    private static volatile FanxingUtils2 instance;

    private final Context context;

    private FanxingUtils2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static FanxingUtils2 getInstance(Context context) {
        if (instance == null) {
            synchronized (FanxingUtils2.class) {
                if (instance == null) {
                    instance = new FanxingUtils2(context);
                }
            }
        }
        return instance;
    }

    /** The floating window permission is granted. */
    public boolean isPermissionGranted() {
        return KGPermission.hasFloatWindowPermission(context);
    }

    /** The user lets the app's notifications through. */
    public boolean isPushEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
