package com.zaltatro.ktv.android.common.download;

import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;

/**
 * Where a K-song download (an accompaniment, a lyric) stands: its download record (hash, state),
 * the file it fills (its path once done) and the error code of a failed try.
 */
public class KtvDownloadInfo {

    private KGFileDownloadInfo downloadFile;
    private KGFile fileInfo;
    private int errorCode;

    public KtvDownloadInfo() {
    }

    public KtvDownloadInfo(KGFileDownloadInfo downloadFile, KGFile fileInfo, int errorCode) {
        this.downloadFile = downloadFile;
        this.fileInfo = fileInfo;
        this.errorCode = errorCode;
    }

    public KGFileDownloadInfo getDownloadFile() {
        return downloadFile;
    }

    public void setDownloadFile(KGFileDownloadInfo downloadFile) {
        this.downloadFile = downloadFile;
    }

    /** The download record, as the download engine gives it (the same as getDownloadFile). */
    public KGFileDownloadInfo getDownloadInfo() {
        return downloadFile;
    }

    /** The key the download runs under in the download engine; null before it started. */
    public String getDownloadKey() {
        return downloadFile == null ? null : downloadFile.getDownloadKey();
    }

    public KGFile getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(KGFile fileInfo) {
        this.fileInfo = fileInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
