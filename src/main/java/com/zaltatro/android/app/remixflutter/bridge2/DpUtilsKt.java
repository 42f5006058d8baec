/*
 * Converts a dp amount given as any Number to pixels with DisplayUtil, using the application
 * context and the value narrowed to float.
 */
package com.zaltatro.android.app.remixflutter.bridge2;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.DisplayUtil;

import org.jetbrains.annotations.NotNull;

public final class DpUtilsKt {
    public static final int dpToPx(@NotNull Number dp) {
        return DisplayUtil.dipToPx(KGApplication.getContext(), dp.floatValue());
    }
}
