package com.zaltatro.android.netmusic.discovery.flow.zone.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/** The size a list's video panel takes before its row is laid out: the screen's width, at 16:9. */
public final class ZoneHelper {

    private ZoneHelper() {
    }

    public static int getPanelWidth(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getPanelHeight(Activity activity) {
        return getPanelWidth(activity) * 9 / 16;
    }
}
