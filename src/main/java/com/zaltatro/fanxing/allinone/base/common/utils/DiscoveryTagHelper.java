/*
 * Static helpers that read screen width and full display height and convert dp to pixels from a
 * Context.
 */
package com.zaltatro.fanxing.allinone.base.common.utils;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DiscoveryTagHelper {
    public static String cachedBrand;
    static String cachedManufacturer;
    static String cachedModel;
    static String cachedRelease;
    static String cachedVersionName;

    public static int getScreenWidth(Context context) {
        // Width comes from resource display metrics, not the real metrics used for height.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // "window" is the window service name; real metrics on API 17+ include system decoration
        // areas, and if a call throws, Display.getHeight is the fallback.
        Display defaultDisplay = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        int i;
        try {
            if (Build.VERSION.SDK_INT >= 17) {
                defaultDisplay.getRealMetrics(displayMetrics);
            } else {
                defaultDisplay.getMetrics(displayMetrics);
            }
            i = displayMetrics.heightPixels;
        } catch (Exception unused) {
            i = defaultDisplay.getHeight();
        }
        return i;
    }

    public static int dipToPx(Context context, float f) {
        // Adding 0.5 before truncation rounds to nearest: 10 dp at density 2.75 is 27.5, giving 28
        // px.
        return (int) ((f * context.getResources().getDisplayMetrics().density) + 0.5f);
    }
}
