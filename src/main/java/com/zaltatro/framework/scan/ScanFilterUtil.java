/*
 * Classifies file paths for the music scan: by extension against the ScanConfig tables, by
 * substring against the fixed excluded folders or a blacklist read from ConfigManager, and by a
 * folder rule for certain cached media. Extension checks lowercase the path and need a "." before
 * the extension. Folder and blacklist checks lowercase only their entries, so an entry holding
 * uppercase letters matches only a path that is already lowercase. The blacklist is read and split
 * on first use and cached in static fields for the rest of the process.
 */
package com.zaltatro.framework.scan;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DebugLog;

import java.io.File;

public class ScanFilterUtil {
    /**
     * These alias the ScanConfig arrays themselves, so both classes see the same array objects.
     */
    private static String[] excludedFolders = ScanConfig.EXCLUDED_FOLDERS;
    private static String[] scanPathPrefixes = ScanConfig.SCAN_FOLDERS;
    private static String[] audioExtensions = ScanConfig.AUDIO_EXTENSIONS;
    private static String[] encryptedExtensions = ScanConfig.KG_ALL_ENCRYPTED_EXTENSIONS;
    private static String[] kgmFamilyExtensions = ScanConfig.KGM_FAMILY_EXTENSIONS;
    private static String[]  kgeKglvExtensions  = ScanConfig.KGE_KGLV_EXTENSIONS;
    private static String[] kgEncryptedExtensions = ScanConfig.KG_ENCRYPTED_FORMATS;
    private static String[] kgmMaExtensions = ScanConfig.KGM_MA_EXTENSIONS;
    private static String[] kglvExtensions = ScanConfig.KGLV_EXTENSIONS;

    private static int limit = 10;
    private static boolean flagC = true;
    private static boolean flagD = true;
    private static boolean flagE = true;
    private static boolean flagF = false;
    private static boolean blackListLoaded;
    private static String[] blackListItems;
    private static String blackListConfig;

    /**
     * Substring test against each lowercased entry, with the path used as given: "LOST.DIR"
     * becomes "lost.dir", which matches "/sdcard/lost.dir/x" but not "/sdcard/LOST.DIR/x". A null
     * path throws.
     */
    public static boolean containsExcludedFolder(String path){
        boolean isContains = false;
        for (String keyword : excludedFolders){
            if (path.contains(keyword.toLowerCase())){
                isContains = true;
                break;
            }
        }
        return isContains;
    }

    /**
     * 检查路径是否在黑名单
     */
    public static boolean isInBlackListFromConfig(String path) {
        boolean hasFilter = false;
        // blackListLoaded is set even when the value is empty, and nothing in this class clears
        // it, so a later change to the config value is not seen by this process.
        if (!blackListLoaded) {
            blackListConfig = ConfigManager
                    .getInstance().getString(ConfigKeys.SCAN_PATH_BLACK_LIST);
            if (!TextUtils.isEmpty(blackListConfig)) {
                // Example: "a;;B" yields a, an empty item that is skipped below, and B, which
                // matches paths containing b.
                blackListItems = blackListConfig.split(";");
            }
            blackListLoaded = true;
        }

        if (DebugLog.isDebug) {
            DebugLog.d("FilterUtil",
                    "isInBlackListFromConfig filter:  blackList : "
                            + blackListConfig);
        }

        // An empty config means no blacklist at all.
        if (TextUtils.isEmpty(blackListConfig)) {
            return false;
        }
        if (blackListItems != null && blackListItems.length > 0) {
            hasFilter = false;
            for (String item : blackListItems) {
                if (!TextUtils.isEmpty(item)
                        && path.contains(item.toLowerCase())) {
                    hasFilter = true;
                    if (DebugLog.isDebug) {
                        DebugLog.d("FilterUtil",
                                "isInBlackListFromConfig hasFilter:  path : "
                                        + path);
                    }
                    break;
                }
            }
        }
        return hasFilter;
    }


    /**
     * Null returns null and an empty string returns itself; a path with no dot or ending in a dot
     * gives "". Case is kept: /a/b.song.MP3 gives MP3.
     */
    public static String getFileExtension(String filePath) {
        String ext = filePath;
        if (filePath != null && filePath.length() > 0) {
            ext = "";
            int index = filePath.lastIndexOf('.');
            if (index > -1 && index < filePath.length() - 1) {
                ext = filePath.substring(index + 1);
            }
        }
        return ext;
    }


    /**
     * 判断是否为加密音频文件（KGM/KGE/KGMA/KGLA/KGLV）。
     */
    public static boolean isEncryptedAudio(String filePath) {
        return hasExtension(filePath, encryptedExtensions);
    }

    /**
     * 判断是否为KGM家族加密格式(KGM/KGE/KGMA)。
     *
     * @param filePath 文件路径
     * @return 是否为KGM家族格式
     */
    public static boolean isKgmFamily(String filePath) {
        return hasExtension(filePath, kgmFamilyExtensions);
    }

    /**
     * 判断是否为KGE或KGLV格式。
     *
     * @param filePath 文件路径
     * @return 是否为KGE/KGLV
     */
    public static boolean isKgeOrKglv(String filePath) {
        return hasExtension(filePath, kgeKglvExtensions);
    }

    /**
     * 判断是否为KG加密格式（KGM/KGMA/KGLA/KGLV）。
     *
     * @param filePath 文件路径
     * @return 是否为KG加密格式
     */
    public static boolean isKgEncrypted(String filePath) {
        return hasExtension(filePath, kgEncryptedExtensions);
    }

    /**
     * 判断是否为KGM或KGMA格式。
     *
     * @param filePath 文件路径
     * @return 是否为KGM/KGMA
     */
    public static boolean isKgmOrKgma(String filePath) {
        return hasExtension(filePath, kgmMaExtensions);
    }

    /**
     * 判断是否为KGLV格式。
     *
     * @param filePath 文件路径
     * @return 是否为KGLV
     */
    public static boolean isKglv(String filePath) {
        return hasExtension(filePath, kglvExtensions);
    }

    /**
     * 判断是否为普通音频格式（MP3/M4A/WMA/OGG/AAC/WAV/APE/FLAC/M4R/AMR）。
     *
     * @param filePath 文件路径
     * @return 是否为普通音频
     */
    public static boolean isPlainAudio(String filePath) {
        return hasExtension(filePath, ScanConfig.PLAIN_AUDIO_EXTENSIONS);
    }

    /**
     * 通用的文件扩展名检查方法。
     *
     * @param filePath 文件路径
     * @param extensions 扩展名数组
     * @return 是否匹配扩展名
     */
    public static boolean hasExtension(String filePath, String[] extensions) {
        // Suffix match on "." plus extension after lowercasing, so x.KGMA matches kgma but not
        // kgm, and a name like mykgm with no dot matches nothing.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        filePath = filePath.toLowerCase();
        int len = TextUtils.isEmpty(filePath) ? 0 : extensions.length;
        for (int i = 0; i < len; ++i) {
            if (filePath.endsWith("." + extensions[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the name is checked, not whether the file exists or can be read.
     */
    public static boolean isAudioFile(File file) {
        return hasAudioExtension(file.getName());
    }

    public static boolean isAudioPath(String path){
        return hasAudioExtension(path);
    }

    public static boolean hasAudioExtension(String path) {
        // Lowercased before the emptiness check, so path must be non-null; kge is not in the audio
        // list, so .kge files are not treated as audio here.
        path = path.toLowerCase();

        int len = TextUtils.isEmpty(path) ? 0 : audioExtensions.length;
        for (int i = 0; i < len; ++i) {
            if (path.endsWith("." + audioExtensions[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否是微信朋友圈缓存的媒体文件，不需要扫描入库
     * @param path
     * @param dirPath
     * @return boolean
     */
    public static boolean isMicroMsgMedia(String path, String dirPath){
        // All three cases need the same folder fragment in the path, matched case-sensitively; sns
        // or emoji may occur anywhere in the path, even in the file name, while the third case
        // defers to NameHashUtil on dirPath.
        boolean isSnsPath = path.contains("tencent/micromsg") && path.contains("sns")
                || path.contains("tencent/micromsg") && path.contains("emoji")
                || path.contains("tencent/micromsg") && NameHashUtil.isHashName(dirPath);
        return isSnsPath;

    }
}
