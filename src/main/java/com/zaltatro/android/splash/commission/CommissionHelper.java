/*
 * Reports the current user's cached commission material as JSON strings: which material type is
 * active, where a thumbnail for each source file lives, and when each source last changed. Paths
 * come from CommissionPaths, so results are scoped to the current user id. Thumbnails are built on
 * first request and reused while they exist and pass an image validity check. A second path turns
 * an image file into Base64 JPEG text wrapped in a JSON object.
 */
package com.zaltatro.android.splash.commission;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.android.app.eq.util.BitmapDecoder;
import com.zaltatro.android.splash.util.SplashUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.BitmapLoader;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.LocalFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class CommissionHelper {

    /**
     * Runs all file checks, decoding and thumbnail writes synchronously. The result always has
     * seven keys, with "" as the thumbnail path and 0 as the timestamp of an absent source.
     */
    public static String getCommissionCacheInfo() {
        long startTime = System.currentTimeMillis();
        boolean hasFile = CommissionPaths.hasCommissionFile();
        // 无素材文件时为 0，否则按当前素材类型换算
        int type = 0;
        if (hasFile) {
            int curType = PreferenceManager2.getInstance().getCommissionType(UserPrefs.getValidUserId());
            // Stored type 3 maps to 1, stored 1 (the pic_video file in hasCommissionFile) maps to
            // 2, stored 2 (the cut_video file) maps to 3, and anything else maps to 0.
            if (curType == 3) {
                type = 1;
            } else if (curType == 1) {
                type = 2;
            } else if (curType == 2) {
                type = 3;
            } else {
                type = 0;
            }
        }
        File singleFile = new File(CommissionPaths.getSinglePicPath());
        File videoPictureFile = new File(CommissionPaths.getPicVideoPath());
        File videoFile = new File(CommissionPaths.getCutVideoPath());
        // 单图文件
        String singleThumbPicFilePath = "";
        if (singleFile.exists()) {
            LocalFile thumbFile = new LocalFile(CommissionPaths.getSingleThumbnailPath());
            // An existing valid thumbnail is reused even if its source file has since been
            // replaced.
            boolean reGenerateThumb = !thumbFile.exists() || !SplashUtils.isImageFileValid(thumbFile.getAbsolutePath());
            if (reGenerateThumb) {
                final int thumbWidth = DisplayUtils.getScreenWidth(KGCommonApplication.getContext());
                final int thumbHeight = DisplayUtils.getScreenHeight(KGCommonApplication.getContext());
                // Passes a third of the screen height, then a third of the width; on a 1080x2400
                // screen that is 800 and 360.
                Bitmap bitmap = BitmapLoader.loadBitmap(
                        singleFile.getAbsolutePath(),
                        thumbHeight / 3,
                        thumbWidth / 3);
                if (bitmap != null) {
                    OutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(thumbFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The thumbnail path is reported whenever the source exists, even when no bitmap
            // loaded and so no thumbnail was written.
            singleThumbPicFilePath = thumbFile.getAbsolutePath();
        }
        // 视频加图片文件
        String multiThumbPicFilePath = "";
        if (videoPictureFile.exists()) {
            LocalFile thumbFile = new LocalFile(CommissionPaths.getMultiPicThumbnailPath());
            boolean reGenerateThumb = !thumbFile.exists() || !SplashUtils.isImageFileValid(thumbFile.getAbsolutePath());
            if (reGenerateThumb) {
                // Grabs one video frame at MINI_KIND size and saves it through BitmapSaver at
                // quality 100, whereas the single-image thumbnail above is written at quality 90.
                // A null frame leaves the thumbnail file as it was.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPictureFile.getAbsolutePath(),
                        MediaStore.Images.Thumbnails.MINI_KIND);
                if (bitmap != null) {
                    BitmapSaver.saveBitmap(bitmap, thumbFile.getAbsolutePath());
                }
            }
            multiThumbPicFilePath = thumbFile.getAbsolutePath();
        }
        String videoThumbPicFilePath = "";
        if (videoFile.exists()) {
            LocalFile thumbFile = new LocalFile(CommissionPaths.getVideoThumbnailPath());
            boolean reGenerateThumb = !thumbFile.exists() || !SplashUtils.isImageFileValid(thumbFile.getAbsolutePath());
            if (reGenerateThumb) {
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoFile.getAbsolutePath(),
                        MediaStore.Images.Thumbnails.MINI_KIND);
                if (bitmap != null) {
                    BitmapSaver.saveBitmap(bitmap, thumbFile.getAbsolutePath());
                }
            }
            videoThumbPicFilePath = thumbFile.getAbsolutePath();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("single", singleThumbPicFilePath);
            json.put("multi", multiThumbPicFilePath);
            json.put("video", videoThumbPicFilePath);
            // Last-modified times are epoch milliseconds, so replacing a source changes its value
            // while the reported thumbnail path stays the same.
            json.put("singleTs", singleFile.exists() ? singleFile.lastModified() : 0);
            json.put("multiTs", videoPictureFile.exists() ? videoPictureFile.lastModified() : 0);
            json.put("videoTs", videoFile.exists() ? videoFile.lastModified() : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        long endTime = System.currentTimeMillis();
        if (DebugLog.DEBUG) {
            DebugLog.info("CommissionSuperCallHelper", "time cost:" + (endTime - startTime));
        }
        if (DebugLog.DEBUG) {
            DebugLog.info("CommissionSuperCallHelper", "result:" + json);
        }
        return json.toString();
    }

    /**
     * If imageFileToBase64 returns null, org.json removes the "data" key and the result is {}.
     */
    public static String wrapImageDataJson(final String localFilePath) {
        JSONObject json = new JSONObject();
        try {
            json.put("data", imageFileToBase64(localFilePath));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String imageFileToBase64(final String localFilePath) {
        // Error cases return marker text instead of null, and wrapImageDataJson places it under
        // "data" just as it would Base64.
        if (TextUtils.isEmpty(localFilePath)) {
            return "url null~!";
        }
        File imageFile = new File(localFilePath);
        if (!imageFile.exists()) {
            return "file not exist~!";
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Whatever the file's own format, the decoded bitmap is re-encoded as JPEG at quality 95.
        Bitmap bitmap = BitmapDecoder.decodeFile(localFilePath, options);
        return bitmapToBase64(bitmap, 95);
    }


    /**
     * Returns null for a null bitmap. Otherwise it compresses into memory and encodes with
     * Base64.DEFAULT, which breaks the output into lines. The logged length is of that text,
     * roughly four thirds of the JPEG byte count.
     */
    private static String bitmapToBase64(Bitmap bitmap, int quality) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                baos.flush();
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        DebugLog.info("bitmapToBase64", "result length:" + (result == null ? "null" : result.length()));
        return result;
    }

    /** Command 887: whether the page's material address is a web address the commission can load ("1"/"0"). */
    public static String checkUrl(String url) {
        return android.webkit.URLUtil.isNetworkUrl(url) ? "1" : "0";
    }
}
