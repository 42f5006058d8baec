package com.zaltatro.common.utils;

/**
 * The heights of the bars around the app's pages: the system's status and navigation bars, and
 * the playing bar at the bottom, whose height its view saves once measured.
 */
public final class DeviceUtil {

    private static volatile int bottomBarHeight;
    private static volatile int navigationBarHeight;

    private static volatile java.lang.ref.WeakReference<Object> boundBar;

    private DeviceUtil() {
    }

    /**
     * The playing bar whose heights are saved here binds itself when it is made; it is held weakly, so a
     * finished activity's bar is let go.
     */
    public static void bindLifecycle(Object playingBar) {
        boundBar = new java.lang.ref.WeakReference<Object>(playingBar);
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

    /**
     * Where on the screen a song's note lands in the playing bar: the middle of the screen's width and of the
     * playing bar's height, above the navigation bar. {0, 0} while the playing bar hasn't been measured.
     */
    public static int[] getPlayNoteLocation() {
        int barHeight = bottomBarHeight;
        if (barHeight <= 0) {
            return new int[2];
        }
        int[] screen = DisplayUtils.getScreenSize(com.zaltatro.common.app.KGCommonApplication.getContext());
        return new int[]{screen[0] / 2, screen[1] - navigationBarHeight - barHeight / 2};
    }

    /** A note has landed in the playing bar; the bar keeps no state for it, so this only logs. */
    public static void onInsertNoteAnimationEnd() {
        if (DebugLog.isDebug) {
            DebugLog.d("DeviceUtil", "insert note landed at the playing bar");
        }
    }

    public static int getStatusBarHeight() {
        return DisplayUtils.getStatusBarHeight();
    }

    public static int getTitleBarHeight() {
        return DisplayUtils.getTitleBarHeight();
    }
}
