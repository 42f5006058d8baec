package com.zaltatro.android.app.flexowebview.entitiy;

/** What a web page learns of the app: a status, the app's version and the platform it runs on. */
public class FeedBackKugouInfo {
    private int status;
    private String version;
    private String platform;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
