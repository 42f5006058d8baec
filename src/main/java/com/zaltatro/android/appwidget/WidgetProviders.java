package com.zaltatro.android.appwidget;

import android.content.ComponentName;

/** The app's home-screen widgets, by the component that the launcher knows them under. */
public class WidgetProviders {
    private static final String APP_PACKAGE = "com.zaltatro.android.remix";

    public static final ComponentName provider1Component =
            new ComponentName(APP_PACKAGE, "com.zaltatro.android.appwidget.KugouAppWidgetProvider1");
    public static final ComponentName provider2Component =
            new ComponentName(APP_PACKAGE, "com.zaltatro.android.appwidget.KugouAppWidgetProvider2");
    public static final ComponentName provider4Component =
            new ComponentName(APP_PACKAGE, "com.zaltatro.android.appwidget.KugouAppWidgetProvider4");
}
