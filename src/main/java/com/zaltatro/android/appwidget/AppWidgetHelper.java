package com.zaltatro.android.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

/** Asks the launcher about the app's widgets. */
public class AppWidgetHelper {

    /** True if at least one widget of this provider is on the home screen. */
    public static boolean isWidgetAdded(Context context, ComponentName provider) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            if (manager == null) {
                return false;
            }
            int[] ids = manager.getAppWidgetIds(provider);
            return ids != null && ids.length > 0;
        } catch (RuntimeException e) {
            // the widget service is not there (a device without a launcher)
            return false;
        }
    }
}
