/*
 * Warns the user through a message dialog when free external storage runs short. checkAndShowTip
 * is gated by isLowMemoryCheckEnabled and a once-per-process flag, then compares free space in MB
 * with a threshold that getCacheMemoryLine picks from total storage size. checkAndShowWarningTip
 * compares free space with a caller-given size and has no once-only guard. Both end in
 * showMemoryTip, which needs a live Activity.
 */
package com.zaltatro.android.setting.util;

import android.content.Context;

import com.zaltatro.common.R;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StorageUtils;

public class LowMemoryUtil {
    /**
     * Static, so once set it suppresses checkAndShowTip for the rest of the process.
     */
    private static boolean hasShowLowMemoryTip;
    /**
     * Free-space thresholds in MB returned by getCacheMemoryLine; the memoryTier values below are
     * compared with total storage in MB, so 64 * 1024 means 65536 MB.
     */
    public static int cacheLineSmall = 1024;
    public static int cacheLineMedium = 2048;
    public static int cacheLineLarge = 4096;
    public static int cacheLineXLarge = 5120;
    public static int memoryTier1Mb = 64 * 1024;
    public static int memoryTier2Mb = 128 * 1024;
    public static int memoryTier3Mb = 256 * 1024;
    public static boolean enabled = false;

    public static void checkAndShowTip(Context context, long requiredSize, int source) {
        if (DebugLog.isDebug) {
            DebugLog.info("LowMemoryUtil", "checkAndShowTip");
        }
        if (!isLowMemoryCheckEnabled()) {
            return;
        }
        if (hasShowLowMemoryTip) {
            return;
        }
        // Converts bytes to MB; a result of 0, including anything under 1 MB, skips the tip.
        long availableMemory = StorageUtils.getAvailableExternalSize() / 1024 / 1024;
        if (DebugLog.isDebug) {
            DebugLog.info("LowMemoryUtil", "availableMemory " + availableMemory + ",hasShowLowMemoryTip " + hasShowLowMemoryTip);
        }
        if (availableMemory > 0 && availableMemory < getCacheMemoryLine()) {
            showLowMemoryDialog(context, requiredSize, source);
        }

    }

    public static void showLowMemoryDialog(Context context, long requiredSize, int source) {
        // Set before showing, so the once-only guard holds even when showMemoryTip returns early
        // for a non-Activity context.
        hasShowLowMemoryTip = true;
        showMemoryTip(context, R.string.low_memory_warning_content, requiredSize, source);
    }


    public static void checkAndShowWarningTip(Context context, long needSize) {
        if (DebugLog.isDebug) {
            DebugLog.info("LowMemoryUtil", "checkAndShowWaringTip fileSize:" + needSize);
        }
        // Kept in the raw unit StorageUtils returns, unlike checkAndShowTip, so needSize has to be
        // in that same unit.
        long availableMemory = StorageUtils.getAvailableExternalSize();
        if (DebugLog.isDebug) {
            DebugLog.info("LowMemoryUtil", "checkAndShowWaringTip availableMemory：" + availableMemory);
        }
        if (availableMemory > 0 && availableMemory < needSize) {
            LowMemoryUtil.showMemoryTip(context, R.string.low_memory_warning_content, 0, 4);
        }
    }

    public static void showMemoryTip(final Context context, int msgResId, long requiredSize, final int source) {
        // Only a screen that is still there can show the tip.
        if (!(context instanceof android.app.Activity) || ((android.app.Activity) context).isFinishing()) {
            return;
        }
        com.zaltatro.common.dialog8.popdialogs.MessageDialog dialog =
                new com.zaltatro.common.dialog8.popdialogs.MessageDialog(context);
        dialog.setMessage(msgResId);
        dialog.show();
    }
    
    /**
     * Checks tiers from the largest down; e.g. 200000 MB total is above 131072 but not 262144, so
     * the line is cacheLineLarge, 4096 MB. A total exactly equal to a tier falls to the lower line
     * because the comparisons are strict.
     */
    public static int getCacheMemoryLine() {
        int cacheLine;
        long totalMemory = StorageUtils.getExternalStorageTotalSize() / 1024 / 1024;
        if (totalMemory > memoryTier3Mb) {
            cacheLine = LowMemoryUtil.cacheLineXLarge;
        } else if (totalMemory > memoryTier2Mb) {
            cacheLine = cacheLineLarge;
        } else if (totalMemory > memoryTier1Mb) {
            cacheLine = cacheLineMedium;
        } else {
            cacheLine = cacheLineSmall;
        }
        if (DebugLog.isDebug) {
            DebugLog.info("LowMemoryUtil", "getCacheMemoryLine cacheLine=" + cacheLine);
        }
        return cacheLine;
    }

    private static boolean isLowMemoryCheckEnabled() {
        PreferenceManager2.getInstance().getOnlineConfig();
        System.currentTimeMillis();
        return false;
    }
}
