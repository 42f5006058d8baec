package com.zaltatro.common.utils;

import android.content.Context;

/** Turns density-independent pixels into the screen's pixels (see {@link DisplayUtils#dip2px}). */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dip2px(Context context, float dp) {
        return DisplayUtils.dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return DisplayUtils.dip2px(context, dp);
    }
}
