package com.zaltatro.android.common.entity;

/** The cloud-drive copy of a song: its file id, hash and quality. */
public class MusicCloudInfo {


    String fileName;
    String extension;
    long cloudFileId;
    int bitrate;
    long timestamp;
    String sourceHash;
    long serverId;
    int quality;
    long fileId;
    String cloudHash;
    String audioId;
    String songName;
    long size;
    String localPath;
    String hash;
    long duration;

    public String getFileName() {
        return fileName;
    }

    public String getExtension() {
        return extension;
    }

    public long getCloudFileId() {
        return cloudFileId;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setSourceHash(String sourceHash) {
        this.sourceHash = sourceHash;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public void setCloudHash(String cloudHash) {
        this.cloudHash = cloudHash;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getSongName() {
        return songName;
    }

    public long getSize() {
        return size;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getHash() {
        return hash;
    }

    public long getDuration() {
        return duration;
    }
}
