package com.zaltatro.android.musiccloud.report;

/**
 * The APM report of one upload to the music cloud (BaseUploadTask fills it, MusicCloudApmReporter
 * sends it): the song, its size and format, and how its download stood.
 */
public class MusicCloudUploadTask extends MusicCloudTaskBase {
    private String hash;
    private long songSize;
    private String format;
    private String fileName;
    private long duration;
    private long sourceId;
    private int quality;
    private int bitrate;
    private int notHq;
    private int favorite;
    private int fastFlag;
    private int paraFlag;
    private int downloadState;
    private long taskId = -1;
    private long downloadedBytes;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public long getSongSize() {
        return songSize;
    }

    public void setFileSize(long songSize) {
        this.songSize = songSize;
    }

    public String getFormat() {
        return format;
    }

    public void setExt(String format) {
        this.format = format;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setNotHq(int notHq) {
        this.notHq = notHq;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    /** 1 when the server had the file already and the upload took no transfer. */
    public int getFastFlag() {
        return fastFlag;
    }

    public int getParaFlag() {
        return paraFlag;
    }

    /** How the song's download stood (see MusicCloudApmReporter.resolveDownloadState). */
    public int getStateCode() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    /** The download task of the song, -1 when there is none. */
    public long getTaskId() {
        return taskId;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }
}
