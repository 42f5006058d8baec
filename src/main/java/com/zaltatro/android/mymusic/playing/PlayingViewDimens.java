/*
 * Supplies pixel sizes for playing-item views, plus a small-screen flag. Each size getter converts
 * its dp value once, keeps it in a static field, and returns it minus twice the
 * playing_view_padding dimension.
 */
package com.zaltatro.android.mymusic.playing;

import android.content.Context;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;

public class PlayingViewDimens {

    /**
     * Stays null until the first call; after that, the answer is fixed for the life of the
     * process.
     */
    private static Boolean smallScreen;
    private static int size14_5;
    private static int size22;
    private static int size22_5;
    private static int size25;

    private static int padding;


    public static boolean isSmallScreen() {
        if (smallScreen == null) {
            // A screen height of 1024 px or less counts as small.
            smallScreen = DisplayUtils.getScreenSize(KGCommonApplication.getContext())[1] <= 1024;
        }
        return smallScreen;
    }

    public static int getSize25(Context context) {
        // Zero marks a size that has not been computed yet. For example, if dip2px gives 50 px and
        // the padding dimension is 4 px, padding becomes 8 and this returns 42.
        if (size25 == 0) {
            size25 = DisplayUtil.dip2px(context, 25.0f);
        }
        return size25 - getPadding(context);
    }

    public static int getSize22_5(Context context) {
        if (size22_5 == 0) {
            size22_5 = DisplayUtil.dip2px(context, 22.5f);
        }
        return size22_5 - getPadding(context);
    }

    public static int getSize22(Context context) {
        if (size22 == 0) {
            size22 = DisplayUtil.dip2px(context, 22.0f);
        }
        return size22 - getPadding(context);
    }

    public static int getSize14_5(Context context) {
        if (size14_5 == 0) {
            size14_5 = DisplayUtil.dip2px(context, 14.5f);
        }
        return size14_5 - getPadding(context);
    }

    private static int getPadding(Context context) {
        if (padding == 0) {
            // The dimension is doubled once and cached, so every size getter subtracts the same
            // value.
            padding = context.getResources().getDimensionPixelOffset(R.dimen.playing_view_padding) * 2;
        }
        return padding;
    }
}
