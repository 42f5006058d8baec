/*
 * Chooses the export video size: a fixed high resolution on Huawei or Honor devices or when the
 * high-resolution preference is on, and otherwise the device's screen size.
 */
package com.zaltatro.android.splash.commission.encode;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.android.app.lyrics_video.VideoResolution;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DisplayUtils;

public class VideoResolutionHelper {

    public static boolean isHuaweiOrHonor() {
        String currentBrand = Build.BRAND;
        if (TextUtils.isEmpty(currentBrand)) {
            return false;
        }

        // Case-insensitive substring match on Build.BRAND, so "HONOR" and "Huawei" both match.
        boolean isHuaweiOrHonor = currentBrand.toLowerCase().contains("huawei") || currentBrand.toLowerCase().contains("honor");
        return isHuaweiOrHonor;
    }

    /**
     * 目前只针对华为或者荣耀机屏幕视频分辨率
     */
    public static VideoResolution getExportResolution() {

        if (isHuaweiOrHonor() || PreferenceManager2.getInstance().isHighResolutionExport()) {
            return VideoResolution.HIGH;
        }
        return getScreenResolution();
    }

    /**
     * 屏幕最高分辨率
     */
    public static VideoResolution getScreenResolution() {
        int result[] = new int[2]; // 0 宽, 1 高
        Context c = KGCommonApplication.getContext();
        int[] v = DisplayUtils.getRealScreenSize(c);
        // Falls back to the plain screen size when the real size is null, too short, or has a
        // non-positive side.
        if (v == null || v.length < 2 || v[0] <= 0 || v[1] <= 0) {
            result[1] = DisplayUtils.getScreenHeight(c);
            result[0] = DisplayUtils.getScreenWidth(c);
        } else {
            result[1] = v[1];
            result[0] = v[0];
        }
        // Writes into the shared VideoResolution.CUSTOMED object, so every caller gets that same
        // object holding the latest screen size.
        VideoResolution outputSize = VideoResolution.CUSTOMED;
        outputSize.width = result[0];
        outputSize.height = result[1];
        return outputSize;
    }
}
