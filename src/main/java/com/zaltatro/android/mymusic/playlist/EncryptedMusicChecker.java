/*
 * Static helpers that clear the force-download flag on files and songs, and map a playlist name
 * and type to a special id. The list and array methods return at once on null or empty input and
 * otherwise pass each element to the matching single-item method, which decides whether to reset
 * the flag. FeeGate.isEncryptCheckDisabled stops most of these checks before any item is changed.
 * The two encrypted-list methods only read that gate and, in debug builds, log an elapsed time.
 */
package com.zaltatro.android.mymusic.playlist;

import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.common.feeswitch.MixPrivilegeUtils;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.check.FeeGate;
import com.zaltatro.framework.scan.ScanFilterUtil;

import java.util.List;

/**
 * 检查加密歌曲
 */
public class EncryptedMusicChecker {


    public static void checkEncryptedMusicList(List<KGMusicForUI> musicList, int mType) {
        if (FeeGate.isEncryptCheckDisabled()) {
            return;
        }
        long checkEncryptLocalFileStart = System.currentTimeMillis();

        if (DebugLog.isDebug) {
            DebugLog.log("get_local_file_checkEncryptLocalFile", (System.currentTimeMillis() - checkEncryptLocalFileStart) + "");
        }
    }

    public static void removeEncryptedMusicList(List<CloudMusicItem> musicList, int mType) {
        if (FeeGate.isEncryptCheckDisabled()) {
            return;
        }
        long checkEncryptLocalFileStart = System.currentTimeMillis();

        if (DebugLog.isDebug) {
            DebugLog.log("get_local_file_removeEncryptLocalFile", (System.currentTimeMillis() - checkEncryptLocalFileStart) + "");
        }
    }

    /**
     * Each file goes to checkForceDownloadFile, which also returns on a null element, so a null
     * entry in the array is harmless.
     */
    public static void checkForceDownloadFiles(KGFile[] kgFies) {
        if (kgFies == null || kgFies.length < 1) {
            return;
        }

        for (KGFile kgFie : kgFies) {
            checkForceDownloadFile(kgFie);
        }
    }

    /**
     * Clears the flag according to the file path. A path that ScanFilterUtil.isKgmFamily accepts
     * is reset only while the encrypt check is enabled. A path that isKgeOrKglv accepts is reset
     * only while the listen-book VIP switch is off. Any other path is left as it is.
     */
    public static void checkForceDownloadFile(KGFile kgFess) {
        // The debug log is written before the null check, so it also appears for a null file.
        if (DebugLog.isDebug) {
            DebugLog.log("CloudMusicEncryptUtils", "checkForceDownload KGFile");
        }
        if (kgFess == null) {
            return;
        }
        if (ScanFilterUtil.isKgmFamily(kgFess.getFilePath())) {
            if (FeeGate.isEncryptCheckDisabled()) {
                return;
            }

            kgFess.setForceDownload(0);
        } else if (ScanFilterUtil.isKgeOrKglv(kgFess.getFilePath())) {
            if (MixPrivilegeUtils.isListenBookVipEnabled()) {
                return;
            }
            kgFess.setForceDownload(0);
        }
    }

    /**
     * This uses the same null and empty guard as the array forms, and each entry goes to
     * checkForceDownloadMusic.
     */
    public static void checkForceDownloadList(List<KGMusicForUI> musicList) {
        if (musicList == null || musicList.size() < 1) {
            return;
        }

        for (KGMusicForUI kgMusic : musicList) {
            checkForceDownloadMusic(kgMusic);
        }
    }
    public static void checkForceDownloadMusicArray(KGMusicForUI[] kgMusicArr) {
        if (kgMusicArr == null || kgMusicArr.length < 1) {
            return;
        }

        for (KGMusicForUI kgMusic : kgMusicArr) {
            checkForceDownloadMusic(kgMusic);
        }
    }

    /**
     * Unlike the file version, the gate here applies to every song whatever its type.
     */
    public static void checkForceDownloadMusic(KGMusicForUI kgMusic) {
        if (DebugLog.isDebug) {
            DebugLog.log("CloudMusicEncryptUtils", "checkForceDownload KGMusicForUI");
        }
        if (FeeGate.isEncryptCheckDisabled()) {
            return;
        }

        // Only a song whose flag is set is written, so null songs and songs already cleared are
        // skipped.
        if (kgMusic != null && kgMusic.isForceDownload()) {
            kgMusic.setForceDownload(0);
        }
    }


    /**
     * 根据歌单名和类型获取特殊歌单类型id：我喜欢为1008，默认收藏为1009，其它歌单类型为0时1011，否则1010
     */
    public static int getSpecialPlaylistId(int type, String listName) {
        // The names are matched exactly and case-sensitively, and a null name falls through to the
        // type branch. For example, type 0 with any other name gives 1011, and type 5 gives 1010.
        if ("我喜欢".equals(listName)) {
            return 1008;
        } else if ("默认收藏".equals(listName)) {
            return 1009;
        } else {
            if (type == 0) {
                return 1011;
            } else {
                return 1010;
            }
        }
    }

}
