/*
 * Holds the fixed string tables that the scan filters read: relative folder fragments to scan or
 * to skip, and lowercase file extensions with no leading dot, grouped into overlapping subsets.
 * ScanFilterUtil aliases these arrays. It matches paths against the folder entries by substring
 * and against the extensions by a "." plus extension suffix on the lowercased path, so extension
 * entries must stay lowercase and dot-free to match at all. The groups overlap: AUDIO_EXTENSIONS
 * is the ten plain formats plus kgm, kgma, kgla and kglv but not kge, while KG_ENCRYPTED_FORMATS
 * is KG_ALL_ENCRYPTED_EXTENSIONS without kge.
 */
package com.zaltatro.framework.scan;

/**
 * An entry added to EXCLUDED_FOLDERS excludes every path containing it anywhere, because
 * containsExcludedFolder does a plain substring test after lowercasing the entry; for example
 * "cache/" also excludes "/sdcard/mycache/a.mp3". An extension added to one subset is not added to
 * the others, so isKgmOrKgma, isKglv and the other checks each see only their own array.
 */
public class ScanConfig {

    // 要扫描的路径
    public static final String[] SCAN_FOLDERS = new String[]{
            "qqmusic/import/",
            "qqmusic/song/",
            "kgmusic/download/",
            "kgmusic/download/kgmusic/",
            "ttpod/song/",
            "Baidu_music/download/",
            "KuwoMusic/music/",
            "DUOMI/down/",
            "tencent/QQfile_recv/"};

    // 不要扫描的路径
    public static final String[] EXCLUDED_FOLDERS = new String[]{
            "DuoKan/",
            "TencentMapSDK/",
            "Tencent/QQSecure/",
            "Tencent/tassistant/log/",
            "Tencent/wtlogin/",
            "qqmusic/qrc/",
            "qqmusic/lyric/",
            "qqmusic/album/",
            "qqmusic/log/",
            "ttpod/lyric/",
            "kugou/lyrics/",
            "DCIM/Albummanager/",
            "clockworkmod/",
            "RM/res/",
            "com.eg.android.AlipayGphone",
            "com.tencent.karaoke",
            "com.tencent.karaoke-ext",
            "Tencent/karaoke",
            "com.taobao.trip",
            "kibey_echo/offline/",
            "download/readmode/",
            "cache/",
            "media/audio/Ringtones/",
            "media/audio/Notifications/",
            "Ringtones/",
            "Notifications/",
            "NaviOne/",
            "recordings/",
            "MyCloudPlayListEditFragment Documents/MyCloudPlayListEditFragment Recordings/",
            "iAround/",
            "dcim/",
            "kugou/kugouRing/Make/",
            "kugou/ktv/",
            "com.yiyou.ga",
            "LOST.DIR",
            "kg_audio_book"};


    /**
     * 可扫描的音频格式
     */
    public final static String[] AUDIO_EXTENSIONS = new String[]{
            "mp3",
            "m4a",
            "wma",
            "ogg",
            "aac",
            "wav",
            "ape",
            "flac",
            "m4r",
            "amr",
            "kgm",
            "kgma",
            "kgla",
            "kglv"
    };

    /**
     *所有加密格式，KGM/KGE/KGMA/KGLA/KGLV
     */
    public final static String[] KG_ALL_ENCRYPTED_EXTENSIONS = new String[] {
            "kgm",
            "kge",
            "kgma",
            "kgla",
            "kglv"
    };
    /**
     * KGM家族格式
     */
    public final static String[] KGM_FAMILY_EXTENSIONS = new String[]{
            "kgm",
            "kge",
            "kgma"
    };

    /**
     * 所有加密格式(排除KGE)
     */
    public final static String[] KG_ENCRYPTED_FORMATS = new String[]{
            "kgm",
            "kgma",
            "kgla",
            "kglv"
    };

    /**
     * KGM和KGMA格式
     */
    public final static String[] KGM_MA_EXTENSIONS = new String[]{
            "kgm", "kgma"
    };

    /**
     * 普通音频格式
     */
    public final static String[] PLAIN_AUDIO_EXTENSIONS = new String[]{
            "mp3", "m4a", "wma", "ogg", "aac", "wav", "ape", "flac", "m4r", "amr"
    };

    /**
     * KGE和KGLV格式
     */
    public final static String[] KGE_KGLV_EXTENSIONS = new String[]{
            "kge", "kglv"
    };

    /**
     * KGLV格式
     */
    public final static String[] KGLV_EXTENSIONS = new String[]{
            "kglv"
    };


}
