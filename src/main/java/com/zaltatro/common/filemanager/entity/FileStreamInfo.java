package com.zaltatro.common.filemanager.entity;

import android.text.TextUtils;

/** A file as a player opens it: a local file by its path, or a net stream by its URL. */
public class FileStreamInfo {
    private final String filePath;
    private final String url;
    private final long fileSize;

    public FileStreamInfo(String filePath, String url, long fileSize) {
        this.filePath = filePath;
        this.url = url;
        this.fileSize = fileSize;
    }

    public boolean isCreated() {
        return isLocalFile() || isNetStream();
    }

    public boolean isLocalFile() {
        return !TextUtils.isEmpty(filePath);
    }

    public boolean isNetStream() {
        return !isLocalFile() && !TextUtils.isEmpty(url);
    }

    public String getFilePath() {
        return filePath;
    }

    public String getUrl() {
        return url;
    }

    public long getFileSize() {
        return fileSize;
    }
}
