package com.zaltatro.android.app.flexowebview.uploadaudio.entity;

import org.json.JSONObject;

/**
 * The upload tracker's answer: where to send the chunks (url) and ask how much is held (urlBlock),
 * the largest file it takes, and in data the hashes of the files it holds already.
 */
public class ReqTrackerResponse {
    private int status;
    private String error;
    private String url;
    private String urlBlock;
    private int maxFileSize;
    private JSONObject data;

    public boolean isSuccess() {
        return status == 1;
    }

    /** Whether the file with this hash still has to be sent: the tracker doesn't hold it. */
    public boolean canUpload(String hash) {
        return data == null || hash == null || !data.has(hash);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrlBlock() {
        return urlBlock;
    }

    public void setUrlBlock(String urlBlock) {
        this.urlBlock = urlBlock;
    }

    public void setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ReqTrackerResponse{status=" + status + ", error=" + error + ", url=" + url + ", urlBlock=" + urlBlock
                + ", maxFileSize=" + maxFileSize + "}";
    }
}
