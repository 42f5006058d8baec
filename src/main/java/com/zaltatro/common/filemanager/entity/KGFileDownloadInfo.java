package com.zaltatro.common.filemanager.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;

/**
 * What the file manager knows of one file's download: the file (id, key, address, paths, hash),
 * its size and the bytes received, and the download's status. Several callers read one field under
 * different names (the received bytes are also the downloaded size and length).
 */
public class KGFileDownloadInfo implements Parcelable {
    public static final Creator<KGFileDownloadInfo> CREATOR = new Creator<KGFileDownloadInfo>() {
        @Override
        public KGFileDownloadInfo createFromParcel(Parcel in) {
            return new KGFileDownloadInfo(in);
        }

        @Override
        public KGFileDownloadInfo[] newArray(int size) {
            return new KGFileDownloadInfo[size];
        }
    };

    private long fileId;
    private String fileKey;
    private String url;
    private String filePath;
    private String tmpPath;
    private String fileName;
    private String fileHash;
    private long fileSize;
    private long downloadedSize;
    private int status;
    private long jobId;
    private long videoId;
    private long duration;
    private long speed;
    /** where the download starts in the file */
    private long rangeOffset;
    /** the DownloadState, by ordinal */
    private int stateValue = DownloadState.FILE_DOWNLOAD_STATE_NONE.ordinal();

    public KGFileDownloadInfo() {
    }

    protected KGFileDownloadInfo(Parcel in) {
        fileId = in.readLong();
        fileKey = in.readString();
        url = in.readString();
        filePath = in.readString();
        tmpPath = in.readString();
        fileName = in.readString();
        fileHash = in.readString();
        fileSize = in.readLong();
        downloadedSize = in.readLong();
        status = in.readInt();
        jobId = in.readLong();
        videoId = in.readLong();
        duration = in.readLong();
        speed = in.readLong();
        rangeOffset = in.readLong();
        stateValue = in.readInt();
    }

    public long getFileId() {
        return fileId;
    }

    public String getFileKey() {
        return fileKey;
    }

    public String getKey() {
        return fileKey;
    }

    public String getHashKey() {
        return fileKey;
    }

    public String getDownloadKey() {
        return fileKey;
    }

    public String getJobKey() {
        return fileKey;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTmpPath() {
        return tmpPath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileHash() {
        return fileHash;
    }

    public String getHash() {
        return fileHash;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getFileLength() {
        return fileSize;
    }

    public long getTotal() {
        return fileSize;
    }

    public long getTotalBytes() {
        return fileSize;
    }

    public long getTotalSize() {
        return fileSize;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getReceivedSize() {
        return downloadedSize;
    }

    public long getDownloadSize() {
        return downloadedSize;
    }

    public long getDownloadedLength() {
        return downloadedSize;
    }

    public long getCurrentSize() {
        return downloadedSize;
    }

    public long getDownloaded() {
        return downloadedSize;
    }

    public long getDownloadedBytes() {
        return downloadedSize;
    }

    public long getHaveRead() {
        return downloadedSize;
    }

    public int getStatus() {
        return status;
    }

    public int getDownloadStatus() {
        return status;
    }

    public int getStatusCode() {
        return status;
    }

    public int getStateCode() {
        return status;
    }

    public long getJobId() {
        return jobId;
    }

    public long getVideoId() {
        return videoId;
    }

    public long getDuration() {
        return duration;
    }

    public long getSpeed() {
        return speed;
    }

    public long getRangeOffset() {
        return rangeOffset;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setTmpPath(String tmpPath) {
        this.tmpPath = tmpPath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public void setStartOffset(long rangeOffset) {
        this.rangeOffset = rangeOffset;
    }

    public DownloadState getState() {
        return DownloadState.values()[stateValue];
    }

    public void setState(DownloadState state) {
        this.stateValue = state.ordinal();
    }

    public DownloadState getDownloadState() {
        return getState();
    }

    /** the share of the file received, 0 to 100; 0 while the size is unknown */
    public int getPercent() {
        return fileSize > 0 ? (int) (downloadedSize * 100 / fileSize) : 0;
    }

    /** The share follows from the sizes (see getPercent); a copy of another info's share takes its sizes instead. */
    public void setPercent(int percent) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fileId);
        dest.writeString(fileKey);
        dest.writeString(url);
        dest.writeString(filePath);
        dest.writeString(tmpPath);
        dest.writeString(fileName);
        dest.writeString(fileHash);
        dest.writeLong(fileSize);
        dest.writeLong(downloadedSize);
        dest.writeInt(status);
        dest.writeLong(jobId);
        dest.writeLong(videoId);
        dest.writeLong(duration);
        dest.writeLong(speed);
        dest.writeLong(rangeOffset);
        dest.writeInt(stateValue);
    }
}
