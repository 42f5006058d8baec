/*
 * Builds the per-user file locations for commission material and decides whether the active
 * material file is present. Each path is a fixed file name in StoragePaths.loadingCoverDir
 * prefixed with the current user id, so user 12345 gets loadingCoverDir + "12345single_pic.jpg".
 * The id is read on every call, so the same getter returns a different path after the user id
 * changes.
 */
package com.zaltatro.android.splash.commission;

import java.io.File;
import java.util.Locale;

import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;

public class CommissionPaths {

    /**
     * These are format templates whose %d takes the user id. Formatting with the fixed
     * Locale.CHINA keeps the digits the same whatever the device locale.
     */
    private static final String singlePicPath = StoragePaths.loadingCoverDir + "%dsingle_pic.jpg";
    private static final String picVideoPath = StoragePaths.loadingCoverDir + "%dpic_video.mp4";
    private static final String cutVideoPath = StoragePaths.loadingCoverDir + "%dcut_video.mp4";
    private static final String multiPicCoverPath = StoragePaths.loadingCoverDir + "%dmulti_pic_cover.jpg";
    private static final String videoCoverPath = StoragePaths.loadingCoverDir + "%dvideo_cover.jpg";
    private static final String singleThumbnailPath = StoragePaths.loadingCoverDir + "%dsingle_thumbnail.jpg";
    private static final String multiPicThumbnailPath = StoragePaths.loadingCoverDir + "%dmulti_pic_thumbnail.jpg";
    private static final String videoThumbnailPath = StoragePaths.loadingCoverDir + "%dvideo_thumbnail.jpg";

    /**
     * Returns true only for a positive user id with VIP or trial status and a positive stored
     * type. Type 1 checks the pic_video file, type 2 the cut_video file, and any other positive
     * type the single_pic file.
     */
    public static boolean hasCommissionFile() {
        long userId = UserPrefs.getValidUserId();
        if (userId <= 0)
            return false;
        if (!UserPrefs.hasVipOrTrial())
            return false;
        int curType = PreferenceManager2.getInstance().getCommissionType(userId);
        if (curType <= 0)
            return false;
        if (curType == 1)
            return new File(CommissionPaths.getPicVideoPath()).exists();
        else if (curType == 2)
            return new File(CommissionPaths.getCutVideoPath()).exists();
        else
            return new File(CommissionPaths.getSinglePicPath()).exists();
    }

    public static String getPicVideoPath() {
        return String.format(Locale.CHINA, picVideoPath, UserPrefs.getValidUserId());
    }

    public static String getCutVideoPath() {
        return String.format(Locale.CHINA, cutVideoPath, UserPrefs.getValidUserId());
    }

    public static String getSinglePicPath() {
        return String.format(Locale.CHINA, singlePicPath, UserPrefs.getValidUserId());
    }

    public static String getVideoCoverPath() {
        return String.format(Locale.CHINA, videoCoverPath, UserPrefs.getValidUserId());
    }

    public static String getMultiPicCoverPath() {
        return String.format(Locale.CHINA, multiPicCoverPath, UserPrefs.getValidUserId());
    }

    public static String getSingleThumbnailPath() {
        return String.format(Locale.CHINA, singleThumbnailPath, UserPrefs.getValidUserId());
    }

    public static String getMultiPicThumbnailPath() {
        return String.format(Locale.CHINA, multiPicThumbnailPath, UserPrefs.getValidUserId());
    }

    public static String getVideoThumbnailPath() {
        return String.format(Locale.CHINA, videoThumbnailPath, UserPrefs.getValidUserId());
    }

}
