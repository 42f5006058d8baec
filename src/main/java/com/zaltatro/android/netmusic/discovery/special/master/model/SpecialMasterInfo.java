package com.zaltatro.android.netmusic.discovery.special.master.model;

import java.io.Serializable;

/**
 * status and state start at -1, so an object that was never filled reports getStatus() as -1 and
 * isActive() as false.
 */
public class SpecialMasterInfo implements Serializable {
    private long timestamp;
    private int index;
    private int status = -1;
    private String title;
    private String author;
    private String intro;
    private String tag;
    private String summary;
    private String desc;
    private int count;
    private int state = -1;
    private String url;
    private String cover;
    private String label;
    private String name;
    private String category;

    /**
     * Only a state of exactly 1 counts as active. The default of -1 and every other value count as
     * inactive.
     */
    public boolean isActive() {
        return state == 1;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
