package com.zaltatro.common.filemanager.protocol;

import android.text.TextUtils;

import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;

import java.util.ArrayList;
import java.util.List;

/**
 * The url server's answer for a song: where to fetch it (url and backup urls) and what it is
 * (bitrate, names, source key), the play report it asks for, or why it failed (error code 0 is
 * success; detail, sub code and the network error type tell the rest). A preview answer carries
 * the part of the song that may be heard (hashOffset, previewLength).
 */
public class CommNetSongUrlInfo {
    private String url;
    private List<String> backupUrls = new ArrayList<>();
    private int bitrate;
    private String hash;
    private String songName;
    private String singerName;
    private String sourceKey;
    private int songUrlType;
    private String reportUrl;
    private int reportType;
    private String message;
    private String detailCode;
    private int errorCode;
    private int errorSubCode;
    private String errorDetail;
    private int netErrorType;
    private String requestUrl;
    private String response;
    private boolean preview;
    private int previewLength;
    private HashOffset hashOffset;

    public boolean isError() {
        return errorCode != 0;
    }

    public boolean hasError() {
        return isError();
    }

    public boolean isFailed() {
        return isError();
    }

    /** No error, and a url to play. */
    public boolean isSuccess() {
        return !isError() && !TextUtils.isEmpty(url);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<String> getBackupUrls() {
        return backupUrls;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getSongName() {
        return songName;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public int getSongUrlType() {
        return songUrlType;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public int getReportType() {
        return reportType;
    }

    public String getMessage() {
        return message;
    }

    public String getDetailCode() {
        return detailCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorSubCode(int errorSubCode) {
        this.errorSubCode = errorSubCode;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public void setErrorDetail(String errorDetail) {
        this.errorDetail = errorDetail;
    }

    /** The error for logs and reports: its detail, or the server's message. */
    public String getErrorMessage() {
        return errorDetail != null ? errorDetail : message;
    }

    public String getErrorMsg() {
        return getErrorMessage();
    }

    /** The type of the network error that failed the request (0 none). */
    public int getNetEID() {
        return netErrorType;
    }

    public void setNetErrorType(int netErrorType) {
        this.netErrorType = netErrorType;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public boolean isPreview() {
        return preview;
    }

    public HashOffset getHashOffset() {
        return hashOffset;
    }

    public void setPreviewLength(int previewLength) {
        this.previewLength = previewLength;
    }
}
