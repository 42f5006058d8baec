package com.zaltatro.android.app.boot;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * Builds the touch targets laid over a splash and where they sit: the skip area at the top right,
 * the commission splash's sound switch at the bottom right, and the ad countdown. The views are
 * transparent; the splash drawer paints their look into the rects they take.
 */
public class PopupMenuFactory {
    private static final int MARGIN_DP = 16;

    public static View createSkipView(Activity activity) {
        View view = new View(activity);
        view.setContentDescription("跳过");
        view.setClickable(true);
        return view;
    }

    public static FrameLayout.LayoutParams createSkipLayoutParams(Activity activity) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                DisplayUtils.dipToPx(activity, 64), DisplayUtils.dipToPx(activity, 28));
        lp.gravity = Gravity.TOP | Gravity.RIGHT;
        lp.topMargin = DisplayUtils.getStatusBarHeight() + DisplayUtils.dipToPx(activity, MARGIN_DP);
        lp.rightMargin = DisplayUtils.dipToPx(activity, MARGIN_DP);
        return lp;
    }

    public static View createCommissionView(Activity activity) {
        View view = new View(activity);
        view.setContentDescription("声音");
        view.setClickable(true);
        return view;
    }

    public static FrameLayout.LayoutParams createCommissionLayoutParams(Activity activity) {
        int size = DisplayUtils.dipToPx(activity, 32);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lp.bottomMargin = DisplayUtils.dipToPx(activity, MARGIN_DP * 2);
        lp.rightMargin = DisplayUtils.dipToPx(activity, MARGIN_DP);
        return lp;
    }

    /** Where the ad's countdown sits: the skip area's place. */
    public static FrameLayout.LayoutParams createLayoutParams(Activity activity) {
        FrameLayout.LayoutParams lp = createSkipLayoutParams(activity);
        lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        return lp;
    }
}
