/*
 * Decides whether the screen is too short for the lyric layout. It keeps the answer in static
 * fields, keyed on the last screen height in pixels, so repeated calls only redo the arithmetic
 * after the height changes.
 */
package com.zaltatro.android.app.player.shortvideo.lyric.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class ScreenUtils {
    /**
     * Starts at -1 so the first call always takes the compute branch.
     */
    private static int lastHeightPixels = -1;
    private static boolean shortScreen;

    /**
     * Whether the screen leaves less than 40dp beside the player bars and the 300dp lyric area.
     * The result is recomputed only when the screen height changes.
     */
    public static boolean isShortScreen() {
        // Any exception is swallowed and the cached value is returned, which is false if nothing
        // was ever computed.
        try {
            Resources resources = KGCommonApplication.getContext().getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            if (displayMetrics.heightPixels != lastHeightPixels) {
                // The height is recorded before the arithmetic, so if a later step throws, the
                // result is not recomputed until the height changes again.
                lastHeightPixels = displayMetrics.heightPixels;
                int bottomHeight = (int) (((float) displayMetrics.heightPixels) * PlayerUtils.getFractionValue(resources, R.fraction.bz));
                int topMargin = (int) (((float) displayMetrics.heightPixels) * PlayerUtils.getFractionValue(resources, R.fraction.c7));
                int heightPixels = displayMetrics.heightPixels;
                // Height left after the top margin, the bottom area and a fixed 300dp lyric block;
                // for example 2000 - 200 - 400 - 900 (300dp at density 3) = 500.
                int surplusHeight = heightPixels - topMargin - bottomHeight - DisplayUtils.dp2px(300.0f);
                if (DebugLog.enabled) {
                    DebugLog.debug("ScreenUtils", "heightPixels:" + displayMetrics.heightPixels + ",bottomHeight:" + bottomHeight + ",topMargin:" + topMargin + ",lyricHeight:" + DisplayUtils.dp2px(300.0f) + ",surplusHeight:" + surplusHeight + ",realNeedHeight" + DisplayUtils.dp2px(40.0f));
                }
                // With the example above, 500 is not below 120 (40dp at density 3), so the screen
                // is not short.
                shortScreen = surplusHeight < DisplayUtils.dp2px(40.0f);
            }
        } catch (Throwable th) {
        }
        return shortScreen;
    }
}
