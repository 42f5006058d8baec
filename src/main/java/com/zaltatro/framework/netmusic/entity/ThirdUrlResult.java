package com.zaltatro.framework.netmusic.entity;

/** The answer of a keyword's third-party link lookup (ThirdUrlSearcher): whether it succeeded, the title and the link. */
public class ThirdUrlResult {
    private boolean success;
    private String title;
    private String url;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
