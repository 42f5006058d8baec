package com.zaltatro.common.filemanager.entity;

/**
 * Who holds a file. Each type is one bit, so a file's holders combine into one int
 * ({@code types |= holder.getHolderType()}); the name is the holder's default name.
 */
public enum FileHolderType {
    FILE_HOLDER_TYPE_DOWNLOAD(1, "download"),
    FILE_HOLDER_TYPE_LOCAL(1 << 1, "local"),
    FILE_HOLDER_TYPE_LISTEN(1 << 2, "listen"),
    FILE_HOLDER_TYPE_CACHE(1 << 3, "cache"),
    FILE_HOLDER_TYPE_MV_DOWNLOAD(1 << 4, "mv_download"),
    FILE_HOLDER_TYPE_MV_PLAY(1 << 5, "mv_play"),
    FILE_HOLDER_TYPE_MV_LOCAL(1 << 6, "mv_local"),
    FILE_HOLDER_TYPE_RESOURCE(1 << 7, "resource"),
    FILE_HOLDER_TYPE_FANXING(1 << 8, "fanxing"),
    FILE_HOLDER_TYPE_APPPACKAGE(1 << 9, "app_package"),
    FILE_HOLDER_TYPE_MUSIC_EXT(1 << 10, "music_ext"),
    FILE_HOLDER_TYPE_FANXING_DYNAMIC_RES(1 << 11, "fanxing_dynamic_res"),
    FILE_HOLDER_TYPE_ADUIO_AD(1 << 12, "audio_ad"),
    FILE_HOLDER_TYPE_KTVLISTEN(1 << 13, "ktv_listen"),
    FILE_HOLDER_TYPE_OFFLINE(1 << 14, "offline"),
    FILE_HOLDER_TYPE_FLOW_AD_VIDEO_DOWNLOAD(1 << 15, "flow_ad_video_download");

    private final int value;
    private final String holderName;

    FileHolderType(int value, String holderName) {
        this.value = value;
        this.holderName = holderName;
    }

    public int getValue() {
        return value;
    }

    public int getType() {
        return value;
    }

    public int getId() {
        return value;
    }

    /** the value */
    public int a() {
        return value;
    }

    public String getName() {
        return holderName;
    }

    /** the default holder name, used where a sub type names the holder */
    public String getSubType() {
        return holderName;
    }
}
