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

    /** The key of the song the cloud copy was made from: its source hash. */
    public String getSourceKey() {
        return sourceHash;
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

    // Where the copy lies in the cloud, as the music cloud's song menu fills it in.
    String remotePath;
    int sourceType;
    String tag;

    public void setCloudId(long cloudId) {
        this.cloudFileId = cloudId;
    }

    public void setFileSize(long fileSize) {
        this.size = fileSize;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = (int) bitrate;
    }

    /** The hash of the cloud copy's file. */
    public void setFileHash(String fileHash) {
        this.hash = fileHash;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setRemotePath(String remotePath) {
        this.remotePath = remotePath;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
