package com.zaltatro.fanxing.ums.exposure;

import android.graphics.Rect;
import android.view.View;

/** Whether a list item counts as exposed: on screen, and with enough of it visible. */
public class ItemInfo {

    /**
     * The view is attached and (with requireShown) shown, and visible on screen: at least half of
     * its height when halfVisible is true, else any part; minVisiblePx is the fewest pixels of height
     * that count.
     */
    public static boolean isExposed(View view, boolean requireShown, Boolean halfVisible, int minVisiblePx) {
        if (view == null || view.getWindowToken() == null || requireShown && !view.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        int visible = rect.height();
        if (visible <= 0 || visible < minVisiblePx) {
            return false;
        }
        return !Boolean.TRUE.equals(halfVisible) || visible * 2 >= view.getHeight();
    }
}
