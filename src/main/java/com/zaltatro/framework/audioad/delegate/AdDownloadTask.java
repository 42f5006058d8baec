package com.zaltatro.framework.audioad.delegate;

/**
 * One ad media download: the ad it belongs to and its url, then, as AudioAdDownloadManager reports
 * it, its state (1 running, 2 done, 3 failed), the downloaded file, its size and its duration.
 */
public class AdDownloadTask {
    private int adId;
    private String url;
    private int state;
    private String filePath;
    private long fileSize;
    private long duration;

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** The downloaded file's path, set once the download is done. */
    public String getDownloadedPath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
