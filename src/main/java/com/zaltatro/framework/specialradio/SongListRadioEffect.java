/*
 * Prepares and loads a two-part frame animation from PNG files unpacked out of a downloaded zip.
 * getCachedPath finds a finished download by a key derived from the zip URL. copyAndUnzip copies
 * that download into the effect directory and extracts it there. isEffectComplete then checks that
 * every expected frame name is present, and otherwise wipes the directory, the zip and the
 * download record. downloadEffect does this on a background thread and queues a fresh download
 * when no usable copy exists. The two load methods read the extracted frames, so prepareEffect or
 * a finished downloadEffect must have filled the directory first.
 */
package com.zaltatro.framework.specialradio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.share.dynamic.delegate.DynamicShareDelegate;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.filemanager.KGDownloadJob;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.query.FileQuery;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;

import java.io.File;
import java.util.HashSet;

public class SongListRadioEffect {

    /**
     * Lives under the app's internal files directory, and both the zip and the extracted frames
     * sit in it. The trailing slash lets callers append a bare file name, so deleting this
     * directory also removes the copied zip.
     */
    public static String getEffectDir() {
        return KGCommonApplication.getContext().getFilesDir() + File.separator + "songlist_radio_effect/";
    }

    private static String getZipPath() {
        return getEffectDir() + "songlist_radio_effect.zip";
    }

    /**
     * Runs synchronously and uses only a download that has already finished; it never starts one.
     * The copy result is ignored: the answer comes from isEffectComplete, which also clears
     * partial state when it returns false.
     */
    public static boolean prepareEffect() {
        String targetPath = getZipPath();
        String cachedPath = getCachedPath(getZipUrl());
        copyAndUnzip(cachedPath, targetPath);
        return isEffectComplete();
    }

    /**
     * Decodes all 17 frames on the calling thread in array order and gives each frame 100 ms, so
     * one pass lasts 1.7 s.
     */
    public static AnimationDrawable loadFirstAnimation() {
        AnimationDrawable animation = new AnimationDrawable();
        for (String file : firstFrameFiles) {
            String curPath = getEffectDir() + file;
            Bitmap bitmap = BitmapFactory.decodeFile(curPath);
            BitmapDrawable drawable = new BitmapDrawable(KGCommonApplication.getAttachApplication().getResources(), bitmap);
            animation.addFrame(drawable, 100);
        }
        return animation;
    }

    public static AnimationDrawable loadSecondAnimation() {
        AnimationDrawable animation = new AnimationDrawable();
        for (String file : secondFrameFiles) {
            String curPath = getEffectDir() + file;
            Bitmap bitmap = BitmapFactory.decodeFile(curPath);
            BitmapDrawable drawable = new BitmapDrawable(KGCommonApplication.getAttachApplication().getResources(), bitmap);
            // A frame lasts 650 ms only when the array holds a single frame (length - 1 == 0);
            // with the 12 entries listed below, every frame gets 100 ms.
            animation.addFrame(drawable, (secondFrameFiles.length - 1) == 0 ? 650 : 100);
        }
        return animation;
    }

    /**
     * The effect counts as complete when every name in both frame arrays is among the directory's
     * entries; extra files such as the zip are ignored. A missing directory, or a null result from
     * listFiles, also counts as incomplete.
     */
    private static boolean isEffectComplete() {
        boolean complete = false;
        File fileDir = new File(getEffectDir());
        if (fileDir.exists() && fileDir.isDirectory()) {
            File[] files = fileDir.listFiles();
            if (files != null) {
                HashSet<String> filNames = new HashSet<String>();
                for (File file : files) {
                    filNames.add(file.getName());
                }
                complete = true;
                for (String file : firstFrameFiles) {
                    if (!filNames.contains(file)) {
                        // The break leaves only this loop, but the second loop can only set false
                        // again, so the result stays false.
                        complete = false;
                        break;
                    }
                }
                for (String file : secondFrameFiles) {
                    if (!filNames.contains(file)) {
                        complete = false;
                        break;
                    }
                }
            }
        }
        if (!complete) {
            // an incomplete effect is removed together with its download record
            FileUtils2.deleteDir(getEffectDir());
            FileUtils2.deleteFile(new File(getZipPath()));
            DownloadManager2.deleteDownload(urlToKey(getZipUrl()));
        }
        return complete;
    }

    /**
     * Returns at once, and the work runs on BackgroundExecutor. A cached download is tried first,
     * and nothing more happens if that copy succeeds and all frames are present. Otherwise a new
     * download is queued under the same URL-derived key, so a later prepareEffect can find it
     * through getCachedPath. Every exception is caught and is logged only in debug builds.
     */
    public static void downloadEffect() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String targetPath = getZipPath();
                    String url = getZipUrl();
                    if (DebugLog.isDebug) {
                        DebugLog.info("SpecialRadioEntranceUtils", "downloadSongListRadioEffect start");
                    }
                    boolean success = copyAndUnzip(getCachedPath(url), targetPath);
                    if (success) {
                        if (DebugLog.isDebug) {
                            DebugLog.info("SpecialRadioEntranceUtils", "downloadSongListRadioEffect copy success");
                        }
                        if (isEffectComplete()) {
                            return;
                        }
                    }
                    KGFile kgFile = new KGFile();
                    kgFile.setUrls(new String[]{url});
                    // This key must equal urlToKey(url) as used by getCachedPath and
                    // isEffectComplete, or the finished download could not be found or removed.
                    kgFile.setFileKey(urlToKey(url));
                    kgFile.setExtName("zip");
                    kgFile.setClassId(17);
                    KGDownloadJob jobInfo = DownloadManager2.download(kgFile, DynamicShareDelegate.DOWNLOAD_MODULE, true, false);
                    if (jobInfo != null) {
                        if (DebugLog.isDebug) {
                            DebugLog.info("SpecialRadioEntranceUtils", "新增下载任务 " + jobInfo.getJobId());
                        }
                        // A job id of 0 leads straight to a second copy attempt instead of waiting
                        // for a download.
                        if (jobInfo.getJobId() == 0) {
                            boolean successCopy = copyAndUnzip(getCachedPath(url), targetPath);
                            if (DebugLog.isDebug) {
                                DebugLog.info("SpecialRadioEntranceUtils", "downloadSongListRadioEffect copy:" + successCopy);
                            }
                        } else {
                            if (DebugLog.isDebug) {
                                DebugLog.info("SpecialRadioEntranceUtils", "downloadSongListRadioEffect start down");
                            }
                        }
                    } else {
                        if (DebugLog.isDebug) {
                            DebugLog.info("SpecialRadioEntranceUtils", "downloadSongListRadioEffect fail");
                        }
                    }
                } catch (Exception e) {
                    if (DebugLog.isDebug) {
                        DebugLog.info("SpecialRadioEntranceUtils", "downloadSongListRadioEffect fail:" + Log.getStackTraceString(e));
                    }
                }
            }
        });
    }

    /**
     * Returns false when the source file does not exist. If the target zip is absent, the source
     * is copied and then extracted into the effect directory; a failed copy removes any partial
     * target. If the target zip already exists, it is extracted again only when the frames are
     * incomplete, and otherwise the result is true.
     */
    private static boolean copyAndUnzip(String srcPath, String targetPath) {
        boolean success;
        if (FileUtils2.exists(srcPath)) {
            if (!FileUtils2.exists(targetPath)) {
                success = FileUtils2.copyFile(new File(srcPath), new File(targetPath), true);
                if (success) {
                    if (DebugLog.isDebug) {
                        DebugLog.debug("SpecialRadioEntranceUtils", "downloadSongListRadioEffect copyFile success unZipFile");
                    }
                    success = FileUtils2.unZip(targetPath, getEffectDir());
                } else {
                    if (FileUtils2.exists(targetPath)) FileUtils2.deleteFile(new File(targetPath));
                }
            } else {
                if (!isEffectComplete()) {
                    if (DebugLog.isDebug) {
                        DebugLog.debug("SpecialRadioEntranceUtils", "downloadSongListRadioEffect unZipFile");
                    }
                    success = FileUtils2.unZip(targetPath, getEffectDir());
                } else success = true;
            }
            return success;
        }
        return false;
    }

    /**
     * Returns null for an empty URL. Otherwise it returns a path only when a file record exists
     * for the key, the file is on disk, and the download state is SUCCEEDED, so a partly
     * downloaded file is not used.
     */
    public static String getCachedPath(String url) {
        if (TextUtils.isEmpty(url))
            return null;
        String key = SongListRadioEffect.urlToKey(url);
        KGFile file = FileQuery.getFile(key);
        String result = null;
        if (file != null && FileUtils2.exists(file.getFilePath())) {
            KGFileDownloadInfo info = DownloadManager2.getDownloadInfo(key);
            // only a finished download counts
            if (info != null && info.getState() == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                if (DebugLog.isDebug) {
                    DebugLog.info("SpecialRadioEntranceUtils", "动画文件已经下载！！！");
                }
                result = file.getFilePath();
            }
        }
        return result;
    }

    /**
     * The key is the decimal string of String.hashCode; a hash of -123 gives "-123". Two URLs with
     * the same hash share a key.
     */
    private static String urlToKey(String url) {
        return "" + url.hashCode();
    }

    private static String getZipUrl() {
        return "http://images.example/bss/oldimg/songlist_radio_effect.zip";
    }

    /**
     * These names must match the entries inside the zip, because isEffectComplete requires every
     * one of them. Numbers 00018 to 00020 are neither required nor loaded.
     */
    private static String[] firstFrameFiles = {
            "songlist_radio_effect_00001.png",
            "songlist_radio_effect_00002.png",
            "songlist_radio_effect_00003.png",
            "songlist_radio_effect_00004.png",
            "songlist_radio_effect_00005.png",
            "songlist_radio_effect_00006.png",
            "songlist_radio_effect_00007.png",
            "songlist_radio_effect_00008.png",
            "songlist_radio_effect_00009.png",
            "songlist_radio_effect_00010.png",
            "songlist_radio_effect_00011.png",
            "songlist_radio_effect_00012.png",
            "songlist_radio_effect_00013.png",
            "songlist_radio_effect_00014.png",
            "songlist_radio_effect_00015.png",
            "songlist_radio_effect_00016.png",
            "songlist_radio_effect_00017.png",
    };

    /**
     * The frames of the second animation, 00021 to 00032, are also required by isEffectComplete
     * before the effect counts as present.
     */
    private static String[] secondFrameFiles = {
            "songlist_radio_effect_00021.png",
            "songlist_radio_effect_00022.png",
            "songlist_radio_effect_00023.png",
            "songlist_radio_effect_00024.png",
            "songlist_radio_effect_00025.png",
            "songlist_radio_effect_00026.png",
            "songlist_radio_effect_00027.png",
            "songlist_radio_effect_00028.png",
            "songlist_radio_effect_00029.png",
            "songlist_radio_effect_00030.png",
            "songlist_radio_effect_00031.png",
            "songlist_radio_effect_00032.png",
    };

}
