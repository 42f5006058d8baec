package com.zaltatro.common.filemanager.protocol;

import android.text.TextUtils;

import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;

import org.json.JSONArray;
import org.json.JSONObject;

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

    /**
     * The song of a url server answer's data object: url (a text or a list, the first is played and
     * the rest are backups), backup_url, bitrate, songname, singername, source_key, url_type,
     * report_url, report_type, message, detail_code; with preview (when previews are taken) 1 for a
     * preview and hash_offset {start, end} for its part of the song.
     */
    static CommNetSongUrlInfo parse(JSONObject data, boolean previewAllowed) {
        CommNetSongUrlInfo info = new CommNetSongUrlInfo();
        JSONArray urls = data.optJSONArray("url");
        if (urls != null) {
            for (int i = 0; i < urls.length(); i++) {
                String u = urls.optString(i);
                if (TextUtils.isEmpty(u)) {
                    continue;
                }
                if (info.url == null) {
                    info.url = u;
                } else {
                    info.backupUrls.add(u);
                }
            }
        } else {
            info.url = TextUtils.isEmpty(data.optString("url")) ? null : data.optString("url");
        }
        JSONArray backups = data.optJSONArray("backup_url");
        for (int i = 0; backups != null && i < backups.length(); i++) {
            info.backupUrls.add(backups.optString(i));
        }
        info.bitrate = data.optInt("bitrate");
        info.hash = data.optString("hash", null);
        info.songName = data.optString("songname", null);
        info.singerName = data.optString("singername", null);
        info.sourceKey = data.optString("source_key", null);
        info.songUrlType = data.optInt("url_type");
        info.reportUrl = data.optString("report_url", null);
        info.reportType = data.optInt("report_type");
        info.message = data.optString("message", null);
        info.detailCode = data.optString("detail_code", null);
        if (previewAllowed) {
            info.preview = data.optInt("preview") == 1;
            JSONObject offset = data.optJSONObject("hash_offset");
            if (offset != null) {
                info.hashOffset = new HashOffset(offset.optLong("start"), offset.optLong("end"));
            }
        }
        return info;
    }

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
