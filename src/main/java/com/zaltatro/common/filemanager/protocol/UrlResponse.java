package com.zaltatro.common.filemanager.protocol;

/**
 * What a song url handler made of the server's answer: the song (null when the answer carried no
 * url), the answer's text, and its error code (0 none) and detail.
 */
public class UrlResponse {
    private CommNetSongUrlInfo songUrlInfo;
    private String response;
    private int errorCode;
    private String errorDetail;

    public CommNetSongUrlInfo getSongUrlInfo() {
        return songUrlInfo;
    }

    void setSongUrlInfo(CommNetSongUrlInfo songUrlInfo) {
        this.songUrlInfo = songUrlInfo;
    }

    public String getResponse() {
        return response;
    }

    void setResponse(String response) {
        this.response = response;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    void setError(int errorCode, String errorDetail) {
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }
}
