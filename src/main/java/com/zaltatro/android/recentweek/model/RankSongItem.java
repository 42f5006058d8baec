package com.zaltatro.android.recentweek.model;

import org.json.JSONObject;

/**
 * One song of a listening rank list, as the rank service sends it: its ids and hashes (the
 * plain, 320 and lossless files), names, sizes and fee fields.
 */
public class RankSongItem {
    private long songId;
    private String hash;
    private int bitrate;
    private long duration;
    private String singerName;
    private String displayName;
    private String albumAudioId;
    private String extName;
    private int chargeType;
    private int feeStatus;
    private int copyrightType;
    private int privilege;
    private String altExtName;
    private long youtubeSongId;
    private String highQualityHash;
    private String superQualityHash;
    private String remark;
    private String mvHash;
    private String mvName;
    private String hashOffset;
    private String accompanyHash;
    private long fileSize;
    private long highQualityFileSize;
    private long superQualityFileSize;

    /** The item from one entry of the list (missing keys give 0 or ""). */
    public static RankSongItem fromJson(JSONObject json) {
        RankSongItem item = new RankSongItem();
        item.songId = json.optLong("songid");
        item.hash = json.optString("hash");
        item.bitrate = json.optInt("bitrate");
        item.duration = json.optLong("duration");
        item.singerName = json.optString("singername");
        item.displayName = json.optString("filename");
        item.albumAudioId = json.optString("album_audio_id");
        item.extName = json.optString("extname");
        item.chargeType = json.optInt("charge_type");
        item.feeStatus = json.optInt("fee_status");
        item.copyrightType = json.optInt("copyright_type");
        item.privilege = json.optInt("privilege");
        item.altExtName = json.optString("alt_extname");
        item.youtubeSongId = json.optLong("audio_id");
        item.highQualityHash = json.optString("hash_320");
        item.superQualityHash = json.optString("hash_sq");
        item.remark = json.optString("remark");
        item.mvHash = json.optString("mvhash");
        item.mvName = json.optString("mvname");
        item.hashOffset = json.optString("hash_offset");
        item.accompanyHash = json.optString("accompany_hash");
        item.fileSize = json.optLong("filesize");
        item.highQualityFileSize = json.optLong("filesize_320");
        item.superQualityFileSize = json.optLong("filesize_sq");
        return item;
    }

    public long getSongId() {
        return songId;
    }

    public String getHash() {
        return hash;
    }

    public int getBitrate() {
        return bitrate;
    }

    public long getDuration() {
        return duration;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAlbumAudioId() {
        return albumAudioId;
    }

    public String getExtName() {
        return extName;
    }

    public int getChargeType() {
        return chargeType;
    }

    public int getFeeStatus() {
        return feeStatus;
    }

    public int getCopyrightType() {
        return copyrightType;
    }

    public int getPrivilege() {
        return privilege;
    }

    public String getAltExtName() {
        return altExtName;
    }

    public long getYoutubeSongId() {
        return youtubeSongId;
    }

    public String getHighQualityHash() {
        return highQualityHash;
    }

    public String getSuperQualityHash() {
        return superQualityHash;
    }

    public String getRemark() {
        return remark;
    }

    public String getMvHash() {
        return mvHash;
    }

    public String getMvName() {
        return mvName;
    }

    public String getHashOffset() {
        return hashOffset;
    }

    public String getAccompanyHash() {
        return accompanyHash;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getHighQualityFileSize() {
        return highQualityFileSize;
    }

    public long getSuperQualityFileSize() {
        return superQualityFileSize;
    }
}
