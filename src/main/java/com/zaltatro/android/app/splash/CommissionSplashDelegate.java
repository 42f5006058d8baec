/*
 * Builds the locally stored commission splash and wraps it in a SplashPointer with no second
 * splash. buildSplashPointer reads the user's commission type from preferences and picks either a
 * still image or a video from CommissionPaths. For a video, it measures the file through
 * MediaRetrieverHelper to set the display time. It then sets a fixed id and the widget flag, and
 * hands the ad to SplashUtil to resolve its cached path and decode it.
 */
package com.zaltatro.android.app.splash;

import com.zaltatro.android.splash.commission.CommissionPaths;
import com.zaltatro.android.splash.commission.encode.MediaRetrieverHelper;
import com.zaltatro.android.splash.commission.encode.MediaRetrieverHelper.MediaBaseInfo;
import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.android.splash.util.SplashUtil;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

public class CommissionSplashDelegate {
    /**
     * In the shown code, this value's only use is as the id of the built splash.
     */
    private final int defaultLimit = 99999;
    /**
     * Display seconds used when the media length reads as zero or less.
     */
    private final int defaultSeconds = 10;
    /**
     * Display seconds for every still-image splash built here.
     */
    private final int defaultCountdown = 5;

    public CommissionSplashDelegate() {
    }

    public SplashPointer buildSplashPointer() {
        SplashAd commission = new SplashAd();
        commission.setId(defaultLimit);
        commission.setWidget(true);
        int personalizationType = PreferenceManager2.getInstance().getCommissionType(UserPrefs.getValidUserId());
        if (3 == personalizationType) {// 单张
            commission.setDuration(defaultCountdown);
            commission.setAdCate(1);
            commission.setImage(CommissionPaths.getSinglePicPath());
        } else {
            // On a low-memory device, other types show a cover image instead of video: the
            // multi-picture cover for type 1 and the video cover for any other type, each for 5
            // seconds.
            if (isLowMemoryDevice()) {
                commission.setDuration(defaultCountdown);
                commission.setAdCate(1);
                commission.setImage(1 == personalizationType ? CommissionPaths.getMultiPicCoverPath() : CommissionPaths.getVideoCoverPath());
            } else {
                commission.setAdCate(3);
                String picVideoPath = 1 == personalizationType ? CommissionPaths.getPicVideoPath() : CommissionPaths.getCutVideoPath();
                // The display time follows the real media length, so 7,400 ms becomes 7 seconds,
                // and the same media info is stored on the ad.
                MediaBaseInfo mediaBaseInfo = getMediaInfo(picVideoPath);
                int mediaDuration = getDurationSeconds(mediaBaseInfo);
                commission.setCommission(mediaBaseInfo);
                commission.setDuration(mediaDuration);
                commission.setImage(picVideoPath);
            }

        }
        // This runs on every branch, after the image, category and duration are set.
        SplashUtil.resolveCachedPath(commission);
        SplashUtil.decodeSplash(commission);
        return SplashPointer.ofPair(commission, null);
    }

    public static boolean isLowMemoryDevice() {
        // The result is compared with the value DisplayUtils.getTotalMemory reports for the
        // application context; exactly 1024 still counts as low memory.
        return DisplayUtils.getTotalMemory(KGCommonApplication.getContext()) <= 1024;
    }

    private MediaBaseInfo getMediaInfo(String localPath) {
        long startTime = System.currentTimeMillis();
        MediaRetrieverHelper mediaRetrieverHelper = new MediaRetrieverHelper();
        MediaBaseInfo mediaBaseInfo = mediaRetrieverHelper.loadMediaInfo(localPath);
        // The retriever is released straight after its single read, before anything is logged.
        mediaRetrieverHelper.release();
        long endTime = System.currentTimeMillis();
        if (DebugLog.DEBUG) {
            DebugLog.log("CommissionSplashDelegate", "getMediaDuration time cost:" + (endTime - startTime));
        }
        if (DebugLog.DEBUG) {
            DebugLog.log("CommissionSplashDelegate", "mediaBaseInfo.durationMs:" + mediaBaseInfo.durationMs);
        }
        return mediaBaseInfo;
    }

    private int getDurationSeconds(MediaBaseInfo info) {
        if (info.durationMs <= 0) {
            return defaultSeconds;
        }
        // Adding 500 before the division rounds to the nearest second: 4,499 ms gives 4 and 4,500
        // ms gives 5.
        return (int) ((info.durationMs + 500) / 1000);
    }
}
