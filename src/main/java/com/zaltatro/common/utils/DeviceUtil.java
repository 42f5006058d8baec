package com.zaltatro.common.utils;

/**
 * The heights of the bars around the app's pages: the system's status and navigation bars, and
 * the playing bar at the bottom, whose height its view saves once measured.
 */
public final class DeviceUtil {

    private static volatile int bottomBarHeight;
    private static volatile int navigationBarHeight;

    private DeviceUtil() {
    }

    /** Saved by the playing bar after it is measured. */
    public static void saveHeight(int height) {
        bottomBarHeight = height;
    }

    /** The playing bar's height; 0 until it has been measured. */
    public static int getBottomBarHeight() {
        return bottomBarHeight;
    }

    public static int getPlayingBarHeight() { return bottomBarHeight; }
    public static int getPlayBarHeight() { return bottomBarHeight; }

    /** Saved by the activity once the system tells it the navigation bar's inset. */
    public static void setNavBarHeight(int height) {
        navigationBarHeight = height;
    }

    public static int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    /** What covers the bottom of a page: the navigation bar and the playing bar. */
    public static int getBottomInset() {
        return navigationBarHeight + bottomBarHeight;
    }

    public static int getStatusBarHeight() {
        return DisplayUtils.getStatusBarHeight();
    }

    public static int getTitleBarHeight() {
        return DisplayUtils.getTitleBarHeight();
    }
}
