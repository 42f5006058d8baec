/*
 * Keeps a bottom window inset, which callers record in static state, and uses it to decide whether
 * a window gets the translucent navigation flag. setWindowBottomInset must run before
 * applyTranslucentNavigation. Until it does, the inset is 0 and the check fails.
 */
package com.zaltatro.common.widget.base;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.common.utils.DebugLog;

/**
 * Helper for Android's translucent navigation bar.
 */
public class NavigationBarCompat {

    private static  int windowBottomInset;
    
    private static  int minBottomInset;
    /**
     * These are exclusive bounds. minBottomInset stays 0, so an inset counts only when it is 1 to
     * 59.
     */
    private static  int maxBottomInset = 60;

    public static boolean isTranslucentNavigationBar() {
        if (DebugLog.isDebug) {
            DebugLog.logDebug("NavigationBarCompat", "isTranslucentNavigationBar");
        }
        // Below Android P the answer is false whatever the inset. On P and later, an inset of 48
        // gives true, while 0 or 60 gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
            return windowBottomInset > minBottomInset && windowBottomInset < maxBottomInset;
        }
        return false;
    }

    public static int getWindowBottomInset() {

        if (DebugLog.isDebug) {
            DebugLog.logDebug("NavigationBarCompat", "windowBottomInset");
        }
        return windowBottomInset;
    }

    public static void setWindowBottomInset(int windowBottomInset) {
        if (DebugLog.isDebug) {
            DebugLog.logDebug("NavigationBarCompat", "setWindowBottomInset");
        }
        NavigationBarCompat.windowBottomInset = windowBottomInset;
    }

    /**
     * 增加透明底栏，增加flag FLAG_TRANSLUCENT_NAVIGATION
     * @param window
     */
    public static void applyTranslucentNavigation(Window window) {
        if(window == null){
            return;
        }
        boolean translucentNavigationBar = isTranslucentNavigationBar();
        if (translucentNavigationBar){
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

}
