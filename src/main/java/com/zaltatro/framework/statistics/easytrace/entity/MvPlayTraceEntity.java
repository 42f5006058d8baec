package com.zaltatro.framework.statistics.easytrace.entity;

/**
 * One MV play as its trace reports it (MusicTraceTask.convert): the MV (file, hash, names, type,
 * source), how it was heard (positions, play time, buffering, speed) and why it stopped.
 */
public class MvPlayTraceEntity {
    public long totalPlayTime;
    public String fileName;
    public String hash;
    public long playPosition;
    public String format;
    public String mvName;
    public long endPosition;
    public long singerId;
    public int bufferTime;
    public long loadTime;
    public long playDuration;
    public String videoType;
    public int ehc;
    public int downloadSpeed;
    /** 1 offline, 2 internal storage, 3 elsewhere, 4 a local copy (external storage). */
    public int sourceType;
    public boolean isVideo;
    public String channel;
    public int mvType;
    public int exitReason;
    public long seekTarget;
    public long sourceId;
    public long timestamp;
    public boolean traceFlag;
    public long mixSongId;

    public void setTotalPlayTime(long totalPlayTime) { this.totalPlayTime = totalPlayTime; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public void setHash(String hash) { this.hash = hash; }
    public void setPlayPosition(long playPosition) { this.playPosition = playPosition; }
    public void setFormat(String format) { this.format = format; }
    public void setMvName(String mvName) { this.mvName = mvName; }
    public void setEndPosition(long endPosition) { this.endPosition = endPosition; }
    public void setSingerId(long singerId) { this.singerId = singerId; }
    public void setBufferTime(int bufferTime) { this.bufferTime = bufferTime; }
    public void setLoadTime(long loadTime) { this.loadTime = loadTime; }
    public void setPlayDuration(long playDuration) { this.playDuration = playDuration; }
    public void setVideoType(String videoType) { this.videoType = videoType; }
    public void setEhc(int ehc) { this.ehc = ehc; }
    public void setDownloadSpeed(int downloadSpeed) { this.downloadSpeed = downloadSpeed; }
    public void setSourceType(int sourceType) { this.sourceType = sourceType; }
    public void setIsVideo(boolean isVideo) { this.isVideo = isVideo; }
    public void setChannel(String channel) { this.channel = channel; }
    public void setMvType(int mvType) { this.mvType = mvType; }
    public void setExitReason(int exitReason) { this.exitReason = exitReason; }
    public void setSeekTarget(long seekTarget) { this.seekTarget = seekTarget; }
    public void setSourceId(long sourceId) { this.sourceId = sourceId; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public void setTraceFlag(boolean traceFlag) { this.traceFlag = traceFlag; }
    public void setMixSongId(long mixSongId) { this.mixSongId = mixSongId; }
}
