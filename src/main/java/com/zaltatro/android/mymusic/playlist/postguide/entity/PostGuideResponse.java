/*
 * Holds the converted guide reply: status and error code copied from the JSON, plus the section
 * list. The list stays null unless status is 1 and a data object exists. Setters return this so
 * the converter can chain them.
 */
package com.zaltatro.android.mymusic.playlist.postguide.entity;

import java.util.List;

/**
 * 教程页面返回内容
 */

public class PostGuideResponse {

    private int status;
    private int errorCode;
    private List<PostGuideItem> items;

    public int getStatus() {
        return status;
    }

    public PostGuideResponse setStatus(int status) {
        this.status = status;
        return this;
    }

    public PostGuideResponse setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public List<PostGuideItem> getItems() {
        return items;
    }

    public PostGuideResponse setItems(List<PostGuideItem> items) {
        this.items = items;
        return this;
    }
}
