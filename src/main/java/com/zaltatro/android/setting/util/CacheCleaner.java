package com.zaltatro.android.setting.util;

import android.content.Context;

import com.zaltatro.common.constant.StoragePaths;

import java.io.File;

/**
 * Empties the app's caches, one kind at a time (the items of the "clear cache" page) or all at
 * once. Only cached copies go: downloads, the user's own recordings and settings stay.
 */
public class CacheCleaner {

    /** Deletes what {@code path} holds (or the file itself); the folder stays. */
    static void deleteContents(String path) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
            return;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child.getPath());
            }
            child.delete();
        }
    }

    /** The folder where the app keeps its cached files on the device (not the shared storage). */
    public static File getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /** Where downloaded skins wait before they are applied. */
    public static String getSkinCachePath(Context context) {
        return StoragePaths.hiddenV8SkinDir;
    }

    public static void cleanAll(Context context) {
        cleanListenCache(context);
        cleanVideoCache(context);
        cleanImageCache(context);
        cleanLyricCache();
        cleanVoiceCache();
        cleanLyricFontCache();
        cleanMiniAppCache();
        cleanKuqunCache();
        cleanMiniGameCache();
        clearWebCache(context);
        clearTempFiles();
    }

    /** The songs and programs cached while they were listened to. */
    public static void cleanListenCache(Context context) {
        deleteContents(StoragePaths.radioCacheDir);
        deleteContents(new File(getCacheDirectory(context), "audio").getPath());
    }

    public static void cleanVideoCache(Context context) {
        deleteContents(StoragePaths.mvCacheDir);
    }

    /** Cached pictures: covers, singers, banners, and the image loader's cache. */
    public static void cleanImageCache(Context context) {
        deleteContents(StoragePaths.mixesDir + ".images/");
        deleteContents(new File(getCacheDirectory(context), "image_manager_disk_cache").getPath());
    }

    public static void cleanLyricCache() {
        deleteContents(StoragePaths.lyricsDir);
    }

    public static void cleanVoiceCache() {
        deleteContents(StoragePaths.voiceDir);
    }

    public static void cleanLyricFontCache() {
        deleteContents(StoragePaths.lyricFontDir);
    }

    public static void cleanMiniAppCache() {
        deleteContents(StoragePaths.miniAppDir);
    }

    public static void cleanKuqunCache() {
        deleteContents(StoragePaths.kuqunImageDir);
    }

    public static void cleanMiniGameCache() {
        deleteContents(StoragePaths.miniGameCacheDir);
    }

    /** What the app's web pages cached. */
    public static void clearWebCache(Context context) {
        deleteContents(new File(context.getCacheDir(), "WebView").getPath());
        deleteContents(StoragePaths.webReaderDir);
    }

    /** The audio cache without a page at hand: the shared cache folders only. */
    public static void clearAudioCache() {
        deleteContents(StoragePaths.radioCacheDir);
    }

    /** Cached pictures of users' heads. */
    public static void clearAvatarCache() {
        deleteContents(StoragePaths.headUrlImageDir);
    }

    /** Skins downloaded and waiting; the skin in use is in another folder. */
    public static void clearSkinCache() {
        deleteContents(StoragePaths.hiddenV8SkinDir);
    }

    /** Files left half-written by earlier runs. */
    public static void clearTempFiles() {
        deleteContents(StoragePaths.SPLASH_TEMP_DIR);
        deleteContents(StoragePaths.mixesDir + "temp_lyrics");
    }
}
