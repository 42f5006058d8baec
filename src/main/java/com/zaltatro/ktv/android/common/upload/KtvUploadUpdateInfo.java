package com.zaltatro.ktv.android.common.upload;

/**
 * How an opus upload goes, posted on the EventBus as it runs: its status (1 uploading, with the
 * progress in percent; 4 failed) and the opus' hash.
 */
public class KtvUploadUpdateInfo {

    private int status;
    private float progress;
    private String hash;

    public KtvUploadUpdateInfo() {
    }

    public KtvUploadUpdateInfo(int status, float progress, String hash) {
        this.status = status;
        this.progress = progress;
        this.hash = hash;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    @Override
    public String toString() {
        return "KtvUploadUpdateInfo{status=" + status + ", progress=" + progress + ", hash=" + hash + "}";
    }
}
