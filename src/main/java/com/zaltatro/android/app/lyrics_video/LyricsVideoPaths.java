/*
 * Holds the storage paths for lyrics-video work and two device flags, all computed once when the
 * class first loads. Most paths sit under one directory on external storage. Effect material sits
 * under the app's private files directory, which needs the application context at load time, and
 * the sample video sits under the mixes directory. Only getThumbPath and createOutputVideoPath
 * build a new name on each call.
 */
package com.zaltatro.android.app.lyrics_video;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.utils.FileUtils2;

import java.io.File;
import java.util.Locale;

public class LyricsVideoPaths {

    /**
     * True only when the lowercased, trimmed model string equals the listed name exactly and the
     * device runs API 28. Locale.ROOT keeps the lowercasing independent of the user's locale.
     */
    public static boolean isMi9Sdk28 = TextUtils.equals(android.os.Build.MODEL.toLowerCase(Locale.ROOT).trim(), "mi 9")
            && android.os.Build.VERSION.SDK_INT == 28;
    /**
     * True when the brand is either listed name and the device runs below API 23.
     */
    public static boolean isHuaweiOldAndroid = ("huawei".equals(android.os.Build.BRAND.toLowerCase(Locale.ROOT).trim())
            || "honor".equals(Build.BRAND.toLowerCase(Locale.ROOT).trim())) && android.os.Build.VERSION.SDK_INT < 23;

    /**
     * Mutable static default, HIGH unless changed elsewhere.
     */
    public static VideoResolution defaultQuality = VideoResolution.HIGH;

    public static final String sampleVideoPath = StoragePaths.mixesDir + "vdo.mp4";
    public static final String lyricsVideoDir = Environment.getExternalStorageDirectory() + File.separator + "kugou"
            + File.separator + "lyrics_video";

    public static final String matchDir = lyricsVideoDir + File.separator + "match";
    public static final String matchZipPath = lyricsVideoDir + File.separator + "match.zip";

    public static final String dbnDir = lyricsVideoDir + File.separator + "dbn";
    public static final String tempAudioPath = lyricsVideoDir + File.separator + "temp.m4a";
    public static final String tempVideoPath = lyricsVideoDir + File.separator + "temp.mp4";
    public static final String defaultResDir = lyricsVideoDir + File.separator + "default_res";
    public static final String defaultVideoFilePath = defaultResDir + File.separator + "defaultVideo" + File.separator
            + "1.mp4";
    public static final String defaultVideoThumbPath = defaultResDir + File.separator + "defaultVideo" + File.separator
            + "1.jpg";
    public static final String defaultImageDir = defaultResDir + File.separator + "defaultImage";
    public static final String outputThumbPath = lyricsVideoDir + File.separator + "output_thumb.jpg";
    public static final String blueWhalePath = lyricsVideoDir + File.separator + "blue_whale.jpg";
    public static final String defaultResZipPath = lyricsVideoDir + File.separator + "default_res.zip";

    public static final String effectMaterialDir = KGCommonApplication.getContext().getFilesDir() + File.separator
            + "effect_material";
    public static final String tempRawPath = lyricsVideoDir + File.separator + "temp.raw";

    /**
     * For example, index 3 gives thumb_3.jpg inside lyricsVideoDir.
     */
    public static final String getThumbPath(int index) {
        return lyricsVideoDir + File.separator + "thumb_" + index + ".jpg";
    }

    /**
     * The file name is the current time in milliseconds; a time of 1000 gives 1000.mp4 in the
     * video output directory.
     */
    public static final String createOutputVideoPath() {
        return FileUtils2.getVideoOutputDir() + File.separator
                + System.currentTimeMillis() + ".mp4";
    }

}
