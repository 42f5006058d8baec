/*
 * Static helpers for gift animation resources with no shared state. They cover recursive deletion,
 * whole-file text read and write, and unzipping into a directory while skipping entries that
 * resolve outside it. They also build cache directory paths named from MD5 digests of fixed keys.
 * The resource manifest moves between JSON and ResourceManifest: toJson writes the same keys
 * parseGiftList reads, so a saved manifest can be loaded back, and fromDownloadBean builds one
 * from the server list. Most failures are logged and returned as an empty string, false or null
 * rather than thrown.
 */
package com.zaltatro.android.app.minigame.gift;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.minigame.gift.data.GiftDownListEntity;
import com.zaltatro.android.app.minigame.gift.data.GiftDownLoadBean;
import com.zaltatro.android.app.minigame.gift.download.DownloadResItem;
import com.zaltatro.android.app.minigame.gift.download.ResourceManifest;
import com.zaltatro.android.app.minigame.gift.model.GiftInfoData;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.fanxing.allinone.base.animationrender.service.fasvga.bean.SVGABaseItem;
import com.zaltatro.fanxing.allinone.base.animationrender.service.fasvga.bean.SVGAConfigModel;
import com.zaltatro.fanxing.allinone.watch.gift.core.view.mp4.MP4ConfigModel;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.ktv.android.protocol.cache.FileCacheUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftUtils {
    /**
     * Depth-first, because File.delete fails on a directory that still has children. Each delete
     * result is ignored, so a failure part way leaves the remainder in place without notice.
     */
    public static void deleteRecursively(File paramFile) {
        if (paramFile == null) {
            return;
        }

        if (!paramFile.exists()) {
            return;
        }

        if (!paramFile.isDirectory()) {
            paramFile.delete();
        } else {
            String[] arrayOfString = paramFile.list();
            for (int i = 0; i < arrayOfString.length; i++) {
                File localFile = new File(paramFile, arrayOfString[i]);
                if (localFile.isDirectory()) {
                    deleteRecursively(localFile);
                } else {
                    localFile.delete();
                }
            }
            // Runs last, once the children are gone, so the now-empty directory can be removed.
            paramFile.delete();
        }
    }

    /**
     * Returns an empty string for an empty path, a missing file or a read error. readLine strips
     * line terminators and a "\n" is appended after every line, so CRLF becomes LF and a file
     * without a final newline gains one.
     */
    public static String readFileToString(String paramString) {
        String str = "";
        if (TextUtils.isEmpty(paramString)) {
            return str;
        }
        File localFile = new File(paramString);
        if (!localFile.exists()) {
            return str;
        }

        BufferedReader localBufferedReader = null;
        try {
            localBufferedReader = new BufferedReader(new FileReader(localFile));
            StringBuffer localStringBuffer = new StringBuffer("");
            String localObject = localBufferedReader.readLine();
            while (localObject != null) {
                localStringBuffer.append(localObject);
                localStringBuffer.append("\n");
                localObject = localBufferedReader.readLine();
            }
            str = localStringBuffer.toString();
        } catch (Exception localException) {
            DebugLog.e(localException);
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (Exception localException) {
                    DebugLog.e(localException);
                }
            }

        }
        return str;
    }

    /**
     * paramString1 is the content and paramString2 the target path. The file is overwritten, not
     * appended. An empty path or any exception gives false, and null content throws inside the
     * try, so it also yields false.
     */
    public static boolean writeStringToFile(String paramString1, String paramString2) {
        if (TextUtils.isEmpty(paramString2)) {
            return false;
        }
        BufferedWriter localBufferedWriter = null;
        try {
            File localFile = FileUtils2.getFile(paramString2);
            if (localFile == null) {
                // Opens the raw path directly when FileUtils2.getFile gives no file.
                localBufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(paramString2), "utf-8"));
            } else {
                localBufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(localFile), "utf-8"));
            }
            localBufferedWriter.write(paramString1);
        } catch (Exception localException) {
            localException.printStackTrace();
            if (DebugLog.isDebugEnabled()) {
                DebugLog.d("xinshen_big_gift", "GiftUtls write catch 写文件出错：" + localException.toString());
            }
            return false;
        } finally {
            if (localBufferedWriter != null) {
                try {
                    // Closing flushes the buffered text. A failure here is only logged, and the
                    // method still returns true.
                    localBufferedWriter.close();
                } catch (Exception localException2) {
                    if (DebugLog.isDebugEnabled()) {
                        DebugLog.d("xinshen_big_gift", "GiftUtls write finally 写文件出错：" + localException2.toString());
                    }
                    DebugLog.e(localException2);
                }
            }
        }
        return true;
    }

    /**
     * paramString1 is the zip file and paramString2 the target directory. A trailing "/" is added
     * so entry names can be appended directly to it. Entries that escape the directory are skipped
     * silently, and the result is still true.
     */
    public static boolean unzipFile(String paramString1, String paramString2) throws IOException {
        String parent = paramString2;
        if (!parent.endsWith("/"))
            parent = parent + "/";

        // Copy buffer of 4 KB reused for every entry.
        byte[] arrayOfByte = new byte[4096];
        ZipInputStream ins = null;
        FileOutputStream fos = null;
        try {
            ins = new ZipInputStream(new BufferedInputStream(new FileInputStream(paramString1)));
            // The separator is appended so the prefix test cannot accept a sibling. For target
            // /a/b, an entry resolving to /a/bc/x does not start with "/a/b/" and is skipped, and
            // "../x" is skipped the same way.
            String targetDir = new File(parent).getCanonicalPath() + File.separator;
            ZipEntry nextEntry = ins.getNextEntry();
            while (nextEntry != null) {
                File file = new File(parent + nextEntry.getName());
                // 跳过路径指向目标目录之外的条目
                if (!file.getCanonicalPath().startsWith(targetDir)) {
                    ins.closeEntry();
                    nextEntry = ins.getNextEntry();
                    continue;
                }
                if (nextEntry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Zips may omit directory entries, so a file's parent directories are created
                    // on demand.
                    File parentFile = file.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }

                    // A new stream is opened for each file entry and closed after its copy. The
                    // finally block closes the last one again, which does nothing on an already
                    // closed stream.
                    fos = new FileOutputStream(file);
                    int len = 0;
                    while ((len = ins.read(arrayOfByte)) > 0) {
                        fos.write(arrayOfByte, 0, len);
                    }
                    fos.close();
                }
                ins.closeEntry();
                nextEntry = ins.getNextEntry();
            }
            return true;
        } catch (Exception e) {
            DebugLog.e(e);
            return false;
        } finally {
            try {
                if (fos != null)
                    fos.close();
                if (ins != null)
                    ins.close();
            } catch (Exception ex) {
                DebugLog.e(ex);
            }
        }
    }

    /**
     * The name is the MD5 digest of the input from Md5Utils, so any string maps to a fixed-length
     * name without path characters.
     */
    public static String getSafeName(String paramString) {
        return Md5Utils.getMd5(paramString);
    }

    /**
     * The default directory is the "0" entry under the animation cache group.
     */
    public static String getDefaultAnimDir() {
        return getAnimCachePath("0");
    }

    /**
     * Resolves the cache entry named paramString under a group named by the MD5 of a fixed key. It
     * returns "" when there is no application context, no file or an exception, so callers must
     * treat "" as no path.
     */
    public static String getAnimCachePath(String paramString) {
        Context localContext = KGCommonApplication.getContext();
        if (localContext == null) {
            return "";
        }

        try {
            File localFile = FileCacheUtil.getCacheFile(localContext, Md5Utils.getMd5("minigameAnim"), paramString);
            if (localFile == null) {
                return "";
            }

            return localFile.getAbsolutePath();
        } catch (Exception localException) {
            DebugLog.e(localException);
        }
        return "";
    }

    /**
     * Same lookup as getAnimCachePath, but under a different fixed key and always the "0" entry.
     */
    public static String getDogAnimPath() {
        Context localContext = KGCommonApplication.getContext();
        if (localContext == null) {
            return "";
        }

        try {
            File localFile = FileCacheUtil.getCacheFile(localContext, Md5Utils.getMd5("kugouDogAnim"), "0");
            if (localFile == null) {
                return "";
            }

            return localFile.getAbsolutePath();
        } catch (Exception localException) {
            DebugLog.e(localException);
        }
        return "";
    }

    /**
     * Leading separator lets the digest be appended straight onto a directory path.
     */
    public static String getPathSegment(String paramString) {
        return File.separator + Md5Utils.getMd5(paramString);
    }

    /**
     * Returns null only for empty input. A list that is absent or empty yields a manifest whose
     * resList stays null, not empty. If an entry fails to parse, the items read before it are kept
     * and the partial manifest is returned.
     */
    public static ResourceManifest parseGiftList(String paramString) {
        if (TextUtils.isEmpty(paramString)) {
            return null;
        }

        ResourceManifest resourceManifest = new ResourceManifest();
        try {
            JSONObject jsonObject = new JSONObject(paramString);
            resourceManifest.resVersion = jsonObject.optInt("gift_version");

            JSONArray jsonArray = jsonObject.optJSONArray("list");
            if ((jsonArray == null) || (jsonArray.length() <= 0)) {
                return resourceManifest;
            }

            resourceManifest.resList = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject localJSONObject = jsonArray.getJSONObject(i);

                DownloadResItem downloadResItem = new DownloadResItem();
                downloadResItem.resType = localJSONObject.optInt("giftResType");
                downloadResItem.resId = localJSONObject.optInt("gift_id");
                downloadResItem.resName = localJSONObject.optString("gift_name");
                downloadResItem.resVersion = localJSONObject.optInt("gift_version");
                downloadResItem.resUrl = localJSONObject.optString("gift_url");
                downloadResItem.updateTime = localJSONObject.optLong("updatetime");
                downloadResItem.resPath = localJSONObject.optString("animDirPath");
                // A missing animationType becomes -1. The other missing numbers become 0 and
                // missing strings become "".
                downloadResItem.resMode = localJSONObject.optInt("animationType", -1);

                String string = localJSONObject.optString("mp4Path");
                if (!TextUtils.isEmpty(string)) {
                    downloadResItem.mp4Config = new MP4ConfigModel();
                    downloadResItem.mp4Config.path = string;
                }

                String svgPath = localJSONObject.optString("svgPath");
                String svgaExtraDatasFilePath = localJSONObject.optString("svgaExtraDatasFilePath");
                String svgaFilePath = localJSONObject.optString("svgaFilePath");
                String svgaMovieEntityFilePath = localJSONObject.optString("svgaMovieEntityFilePath");
                // An SVGA config is built only when svgPath is present, and its file data only
                // when svgaExtraDatasFilePath is also present. The other two SVGA paths are then
                // copied even if empty.
                if (!TextUtils.isEmpty(svgPath)) {
                    downloadResItem.svgaConfig = new SVGAConfigModel();
                    if (!TextUtils.isEmpty(svgaExtraDatasFilePath)) {
                        downloadResItem.svgaConfig.data = new SVGABaseItem();
                        downloadResItem.svgaConfig.data.svgaExtraDatasFilePath = svgaExtraDatasFilePath;
                        downloadResItem.svgaConfig.data.svgaFilePath = svgaFilePath;
                        downloadResItem.svgaConfig.data.svgaMovieEntityFilePath = svgaMovieEntityFilePath;
                    }
                    downloadResItem.svgaConfig.dirPath = svgPath;
                }

                resourceManifest.resList.add(downloadResItem);
            }
        } catch (Exception localException) {
            DebugLog.e(localException);
        }
        return resourceManifest;
    }

    /**
     * The server bean carries no local paths or mode, so each item gets an empty resPath, resType
     * 1 and resMode -1. updateTime and the MP4 and SVGA configs stay unset.
     */
    public static ResourceManifest fromDownloadBean(GiftDownListEntity.DataBean dataBean) {
        if (dataBean == null) {
            return null;
        }

        ResourceManifest resourceManifest = new ResourceManifest();
        resourceManifest.resVersion = dataBean.getGift_version();
        if (CollectionUtils.isNotEmpty(dataBean.getList())) {
            resourceManifest.resList = new ArrayList<>();
            List<GiftDownLoadBean> localList = dataBean.getList();
            for (int i = 0; i < localList.size(); i++) {
                GiftDownLoadBean giftDownLoadBean = localList.get(i);

                DownloadResItem downloadResItem = new DownloadResItem();
                downloadResItem.resId = giftDownLoadBean.getGift_id();
                downloadResItem.resName = giftDownLoadBean.getName();
                downloadResItem.resUrl = giftDownLoadBean.getGift_url();
                downloadResItem.resPath = "";
                downloadResItem.resType = 1;
                downloadResItem.resVersion = giftDownLoadBean.getGift_version();
                downloadResItem.resMode = -1;
                resourceManifest.resList.add(downloadResItem);
            }
        }

        return resourceManifest;
    }

    /**
     * Writes the keys parseGiftList reads, and "list" is always present, as an empty array when
     * there are no items. org.json drops a key whose value is put as null, so a null resName is
     * omitted and comes back as "" after parsing. It returns "" for a null manifest or on error.
     */
    public static String toJson(ResourceManifest resourceManifest) {
        if (resourceManifest == null) {
            return "";
        }

        String str = "";

        try {
            JSONObject localJSONObject1 = new JSONObject();
            localJSONObject1.put("gift_version", resourceManifest.resVersion);

            JSONArray localJSONArray = new JSONArray();

            if (CollectionUtils.isNotEmpty(resourceManifest.resList)) {
                for (DownloadResItem downloadResItem : resourceManifest.resList) {
                    JSONObject localJSONObject3 = new JSONObject();
                    localJSONObject3.put("gift_id", downloadResItem.resId);
                    localJSONObject3.put("gift_name", downloadResItem.resName);
                    localJSONObject3.put("gift_version", downloadResItem.resVersion);
                    localJSONObject3.put("gift_url", downloadResItem.resUrl);
                    localJSONObject3.put("animDirPath", downloadResItem.resPath);
                    localJSONObject3.put("animationType", downloadResItem.resMode);
                    localJSONObject3.put("updatetime", downloadResItem.updateTime);
                    localJSONObject3.put("giftResType", downloadResItem.resType);

                    // SVGA and MP4 keys are written only when their configs exist, which matches
                    // the conditions parseGiftList uses to rebuild them.
                    if (downloadResItem.svgaConfig != null) {
                        localJSONObject3.put("svgPath", downloadResItem.svgaConfig.dirPath);
                        if (downloadResItem.svgaConfig.data != null) {
                            localJSONObject3.put("svgaExtraDatasFilePath", downloadResItem.svgaConfig.data.svgaExtraDatasFilePath);
                            localJSONObject3.put("svgaMovieEntityFilePath", downloadResItem.svgaConfig.data.svgaMovieEntityFilePath);
                            localJSONObject3.put("svgaFilePath", downloadResItem.svgaConfig.data.svgaFilePath);
                        }
                    }

                    if (downloadResItem.mp4Config != null) {
                        localJSONObject3.put("mp4Path", downloadResItem.mp4Config.path);
                    }

                    localJSONArray.put(localJSONObject3);
                }
            }

            localJSONObject1.put("list", localJSONArray);
            str = localJSONObject1.toString();
        } catch (Exception localException) {
            DebugLog.e(localException);
        }
        return str;
    }

    /**
     * Maps animationType to giftCount and giftType to total, plus three name arrays into giftIds,
     * giftNames and giftUrls. Missing numbers become 0 and missing or empty arrays become null
     * lists. On a parse error the partly filled object is still returned.
     */
    public static GiftInfoData parseAnimConfig(String paramString) {
        if (TextUtils.isEmpty(paramString)) {
            return null;
        }

        GiftInfoData giftInfoData = new GiftInfoData();

        try {
            JSONObject jsonObject = new JSONObject(paramString);
            giftInfoData.giftCount = jsonObject.optInt("animationType");
            giftInfoData.giftIds = parseStringArray(jsonObject.optJSONArray("imageNameList"));
            giftInfoData.giftNames = parseStringArray(jsonObject.optJSONArray("frameDirNameList"));
            giftInfoData.giftUrls = parseStringArray(jsonObject.optJSONArray("soundNameList"));
            giftInfoData.total = jsonObject.optInt("giftType");
        } catch (Exception localException) {
            DebugLog.e(localException);
        }
        return giftInfoData;
    }

    /**
     * Returns null rather than an empty list for an absent or empty array, so callers of
     * parseAnimConfig must null-check each list.
     */
    private static List<String> parseStringArray(JSONArray jsonArray) {
        if ((jsonArray == null) || (jsonArray.length() <= 0)) {
            return null;
        }

        List<String> arrayList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            arrayList.add(jsonArray.optString(i));
        }
        return arrayList;
    }
}
