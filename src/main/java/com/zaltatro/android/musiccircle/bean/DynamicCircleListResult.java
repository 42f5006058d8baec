package com.zaltatro.android.musiccircle.bean;

import java.util.List;

/** The circle square: its tabs of circles, its title and page url, and the server's status. */
public class DynamicCircleListResult {

    private final int status;
    private final int errcode;
    private final List<DynamicCircleTab> tabs;
    private final String title;
    private final String url;

    public DynamicCircleListResult(int status, int errcode, List<DynamicCircleTab> tabs, String title,
                                   String url) {
        this.status = status;
        this.errcode = errcode;
        this.tabs = tabs;
        this.title = title;
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public int getErrcode() {
        return errcode;
    }

    public List<DynamicCircleTab> getTabs() {
        return tabs;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
