/*
 * Bit tests over the integer privilege fields of SongInfo2, plus download and fee lookups for a
 * song. Each method ending in "Of" returns false for a null song before testing the matching
 * field.
 */
package com.zaltatro.common.feeswitch;

import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;

/**
 * 歌曲各种类型标识工具类
 */
public class MusicTypeFlags {
    public static boolean hasAlbumFlagOf(SongInfo2 songInfo2) {
        if (songInfo2 == null) {
            return false;
        }

        return hasAlbumFlag(songInfo2.getAlbumPrivilege());
    }

    public static boolean hasAnyPrivilegeFlag(int privilegeType) {
        // Masks 0x9 and 0x6 together cover the low four bits, so any of the values 1, 2, 4 or 8
        // gives true, while 0x10 alone gives false.
        return hasFlag9(privilegeType) || hasFlag6(privilegeType);
    }

    public static boolean hasFlag9Of(SongInfo2 songInfo2) {
        if (songInfo2 == null) {
            return false;
        }

        return hasFlag9(songInfo2.getPrivilege());
    }

    public static boolean hasAnyPrivilegeFlagOf(SongInfo2 songInfo2) {
        if (songInfo2 == null) {
            return false;
        }
        return hasAnyPrivilegeFlag(songInfo2.getPrivilege());
    }

    public static boolean hasAlbumFlag(int privilegeType) {
        // Tests bits 0x2 and 0x10, so 0x10 gives true and 0x1 gives false. Because the mask is
        // positive, the result of the AND is never negative, even for a negative input.
        return (privilegeType & 0x12) > 0;
    }

    public static boolean isBothZero(int pri, int superPri) {
        return pri == 0 && superPri == 0;
    }

    public static boolean hasFlag9(int privilegeType) {
        return (privilegeType & 0x9) > 0;
    }

    public static boolean hasFlag6(int privilegeType) {
        return (privilegeType & 0x6) > 0;
    }

    public static boolean hasFlag8(int privilegeType) {
        return (privilegeType & 0x8) > 0;
    }

    /** A song that the VIP opens without buying it (its standard-quality right is the VIP's). */
    public static boolean isVipFree(SongInfo2 songInfo2) {
        // Compares the whole low four bits with 1, so 0x11 passes but 0x9 fails, even though
        // hasFlag9 accepts 0x9.
        return songInfo2 != null && (songInfo2.getPrivilege() & 15) == 1;
    }

    /** A song whose file (by its hash) the download list already holds as finished. */
    public static boolean isDownloaded(SongInfo2 songInfo2) {
        // A null song, an empty hash or an unavailable DownloadManager2 gives false without any
        // lookup.
        if (songInfo2 == null || android.text.TextUtils.isEmpty(songInfo2.getHash())
                || !com.zaltatro.common.filemanager.service.download.DownloadManager2.isAvailable()) {
            return false;
        }
        // The lookup uses the lowercased hash, and only a record in the succeeded state counts.
        com.zaltatro.common.filemanager.entity.KGFileDownloadInfo info =
                com.zaltatro.common.filemanager.service.download.DownloadManager2.getDownloadInfo(songInfo2.getHash().toLowerCase());
        return info != null && info.getState()
                == com.zaltatro.common.filemanager.downloadengine.entity.DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED;
    }

    /** A VIP song or one to be bought (MusicFeeUtils.isFeeSong of its right). */
    public static boolean isFeeItem(SongInfo2 songInfo2) {
        return songInfo2 != null && com.zaltatro.framework.musicfees.MusicFeeUtils.isFeeSong(songInfo2.getPrivilege());
    }
}
