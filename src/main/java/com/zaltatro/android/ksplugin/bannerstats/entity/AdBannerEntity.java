package com.zaltatro.android.ksplugin.bannerstats.entity;

import com.zaltatro.android.ksplugin.bannerstats.StatisticsItem;

/**
 * The exposures of one ad banner (by its sort index) for the banner statistics: how often it was
 * shown while offline, and whether it was shown online since the last upload.
 */
public class AdBannerEntity implements StatisticsItem {
    private int id;
    private String title;
    private int count;
    private int onlineExpose;

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Exposures counted while offline. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** 1 when the banner was shown while online. */
    public int getOnlineExpose() {
        return onlineExpose;
    }

    public void setOnlineExpose(int onlineExpose) {
        this.onlineExpose = onlineExpose;
    }

    @Override
    public int getOffline() {
        return count;
    }

    @Override
    public int getOnline() {
        return onlineExpose;
    }

    @Override
    public String toString() {
        return "AdBannerEntity{id=" + id + ", title=" + title + ", count=" + count + ", online=" + onlineExpose + "}";
    }
}
