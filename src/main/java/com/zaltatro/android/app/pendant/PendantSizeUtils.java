/*
 * Computes a view size for a drawable by taking a third of its intrinsic width and height as dp
 * and converting each to pixels with the application context. It returns {width, height}.
 */
package com.zaltatro.android.app.pendant;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.DisplayUtil;

public class PendantSizeUtils {
    public static int[] computeSize(Drawable target) {
        int w = target.getIntrinsicWidth();
        int h = target.getIntrinsicHeight();

        Context context = KGApplication.getContext();
        // For a 300x240 drawable, this yields 100x80 dp, converted to pixels for the current
        // density.
        return new int[]{
                DisplayUtil.dipToPx(context, w / 3f),
                DisplayUtil.dipToPx(context, h / 3f)
        };
    }
}
