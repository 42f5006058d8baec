/*
 * Gives web pages a small key-value store per bundle on disk. handleOfflineCall parses a JSON
 * request with "handle", "key" and "isFile", runs set, get, remove or clear against a DiskCache,
 * and answers with JSON built by successResult or errorResult. Only one DiskCache is open at a
 * time: cachePair holds it together with its bundleId. getCache reopens the cache, closing the old
 * one first, when a call names another bundle or the store was closed. An image "set" with isFile
 * downloads the key as a URL through Glide and returns a content URI instead of storing anything.
 */
package com.zaltatro.android.app.flexowebview.util;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.miniapp.utils.MiniAppUtils;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.cache.DiskCache;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflinePackageHelper {

    /**
     * Each bundle's cache lives in a subfolder named by its bundleId under this folder.
     */
    private static final String offlineDir = MiniAppUtils.storageDir + "offlinePkg/";

    /**
     * Holds the open cache and its bundleId as one Pair, so they are always replaced together.
     */
    private static volatile Pair<String, DiskCache> cachePair;
    /**
     * False after the last open attempt failed; handleOfflineCall then refuses every request with
     * an init error.
     */
    private static boolean cacheReady;

    /**
     * Success replies carry status 1 and an optional "value". Error replies carry status 0, errMsg
     * and errCode -1. Any exception inside becomes an error reply with its message.
     */
    public static synchronized String handleOfflineCall(Fragment fragment, String bundleId, String args) {
        if (TextUtils.isEmpty(args)) {
            return errorResult("key 值不存在", -1);
        }

        // Each call names its bundle, so alternating bundles between calls closes and reopens the
        // cache every time.
        DiskCache cache = getCache(bundleId);
        if (!cacheReady || cache == null) {
            return errorResult("初始化失败", -1);
        }
        try {
            JSONObject argObj = new JSONObject(args);
            String handleStr = argObj.optString("handle");
            final String key = argObj.optString("key");
            boolean isFile = argObj.optBoolean("isFile", false);

            Handle handle;
            // Every handle except clear needs a non-empty key. An unknown handle with a key
            // becomes ERROR and reaches the default error reply.
            if (TextUtils.equals(handleStr, "clear") || !TextUtils.isEmpty(key)) {
                switch (handleStr) {
                    case "set":
                        handle = Handle.SET;
                        break;
                    case "get":
                        handle = Handle.GET;
                        break;
                    case "remove":
                        handle = Handle.REMOVE;
                        break;
                    case "clear":
                        handle = Handle.CLEAR;
                        break;
                    default:
                        handle = Handle.ERROR;
                        break;
                }
            } else {
                return errorResult("key 值不存在", -1);
            }
            switch (handle) {
                case SET:
                    // For a file set, the key must be an image URL ending in png, webp, gif, jpg
                    // or jpeg. An empty download is deleted and reported as an error, and nothing
                    // goes into the DiskCache on this path.
                    if (isFile) {
                        if (!TextUtils.isEmpty(key) && (key.endsWith("png")
                                || key.endsWith("webp")
                                || key.endsWith("gif")
                                || key.endsWith("jpg")
                                || key.endsWith("jpeg"))) {
                            // get() blocks this thread, which holds the class lock, until Glide
                            // finishes the download at its original size.
                            File tempFile = Glide.with(fragment).load(key).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                            if (tempFile.length() > 0) {
                                Uri uri = KGPermission.getFileUri(fragment, tempFile);
                                return successResult(null, uri.toString());
                            } else {
                                if (tempFile.exists()) {
                                    tempFile.delete();
                                }
                                return errorResult("图片地址错误", -1);
                            }
                        } else {
                            return errorResult("不支持此资源格式", -1);
                        }
                    } else {
                        // Stores the whole request JSON rather than a single value. GET later
                        // returns only that object's "value" field through successResult; for
                        // example, a set of {"handle":"set","key":"k","value":5} then a get of "k"
                        // yields {"status":1,"value":5}.
                        cache.put(key, args);
                        return successResult(null, null);
                    }
                case REMOVE:
                    cache.remove(key);
                    return successResult(null, null);
                case GET:
                    if (cache.contains(key)) {
                        return successResult(cache.get(key).getString(), null);
                    } else {
                        return errorResult("key 值不存在", -1);
                    }
                case CLEAR:
                    // Deletes and closes the bundle's store, then drops cachePair so the next call
                    // reopens a fresh cache for whatever bundle it names.
                    cache.getStore().delete();
                    cache.close();
                    synchronized (OfflinePackageHelper.class) {
                        cachePair = null;
                    }
                    return successResult(null, null);
                default:
                    return errorResult("不支持的操作", -1);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
            return errorResult(e.getMessage(), -1);
        }
    }

    /**
     * Returns null for a bundleId that resolves outside the offline folder. needsReopen is tested
     * outside and again inside the class lock, so only one thread reopens the cache.
     */
    private static DiskCache getCache(String bundleId) {
        if (!isInsideOfflineDir(bundleId)) {
            return null;
        }
        if (needsReopen(bundleId)) {
            synchronized (OfflinePackageHelper.class) {
                if (needsReopen(bundleId)) {
                    trimCache();

                    String path = resolvePath(bundleId);
                    File dir = new File(path);
                    if (!dir.exists() && !dir.mkdirs()) {
                        cacheReady = false;
                    }
                    try {
                        if (cachePair != null) {
                            if (cachePair.second != null) {
                                if (!cachePair.second.getStore().isClosed()) {
                                    cachePair.second.close();
                                }
                            }
                        }
                        // 3L << 20 evaluates to 3,145,728, i.e. 3 MB.
                        DiskCache diskCache = DiskCache.open(dir, 1, 3L << 20);
                        cachePair = new Pair<>(bundleId, diskCache);
                        cacheReady = true;
                    } catch (Exception e) {
                        DebugLog.logException(e);
                        cacheReady = false;
                    }
                }
            }
        }

        // Reads cachePair once so the null check and the returned cache come from the same Pair.
        Pair<String, DiskCache> pair = cachePair;
        return pair == null ? null : pair.second;
    }

    /**
     * True when no cache is open, the open one belongs to another bundle, or its store is closed.
     */
    private static boolean needsReopen(String bundleId) {
        return cachePair == null
                || !TextUtils.equals(bundleId, cachePair.first)
                || cachePair.second == null
                || cachePair.second.getStore().isClosed();
    }

    // Removes the least recently modified package once the offline folder exceeds 100 MB
    private static void trimCache() {
        // 100L << 20 is 104,857,600 bytes. One entry is removed per reopen, so the folder can stay
        // above the limit until later opens trim more.
        if (FileUtils2.getDirSize(offlineDir) > (100L << 20)) {
            File dir = new File(offlineDir);
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null) {
                    long time = Long.MAX_VALUE;
                    File targetFile = null;
                    for (File f : files) {
                        // The strict < keeps the first of several equally old files.
                        if (f.lastModified() < time) {
                            time = f.lastModified();
                            targetFile = f;
                        }
                    }
                    if (targetFile != null) {
                        FileUtils2.deleteFile(targetFile.getAbsolutePath());
                    }
                }
            }
        }
    }

    private static String resolvePath(String bundleId) {
        return offlineDir + bundleId;
    }

    /**
     * Compares canonical paths, so a bundleId such as "../x" that leaves the folder is rejected.
     * The appended separator stops a sibling folder whose name merely starts with the same text
     * from matching.
     */
    private static boolean isInsideOfflineDir(String bundleId) {
        try {
            String base = new File(offlineDir).getCanonicalPath();
            String target = new File(resolvePath(bundleId)).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            DebugLog.logException(e);
            return false;
        }
    }

    private static String errorResult(String errMsg, int errCode) {
        JSONObject object = new JSONObject();
        try {
            object.put("status", 0);
            object.put("errMsg", errMsg);
            object.put("errCode", errCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * A non-empty value wins over url, and value must be JSON text whose "value" field is sent.
     * With neither, the reply is just status 1.
     */
    private static String successResult(String value, String url) {
        JSONObject object = new JSONObject();
        try {
            object.put("status", 1);
            if (!TextUtils.isEmpty(value)) {
                object.put("value", new JSONObject(value).opt("value"));
            } else if (!TextUtils.isEmpty(url)) {
                object.put("value", url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    private static enum Handle {
        SET, GET, REMOVE, CLEAR, ERROR
    }

}
