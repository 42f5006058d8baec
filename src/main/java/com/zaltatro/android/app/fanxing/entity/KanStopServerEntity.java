package com.zaltatro.android.app.fanxing.entity;

/** The live service's stop-server notice: status 1 shows the maintenance page at url. */
public class KanStopServerEntity {
    private int status;
    private String url;

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
