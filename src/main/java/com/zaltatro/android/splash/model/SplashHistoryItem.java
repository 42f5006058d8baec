package com.zaltatro.android.splash.model;

import com.zaltatro.android.ksplugin.bannerstats.StatisticsItem;

/**
 * The exposures of one splash ad that SplashStatistics keeps until it reports them: count is
 * the number of times it showed while offline, onlineCount the number of times while online.
 */
public class SplashHistoryItem implements StatisticsItem {
    private int id;
    private String title;
    private int count;
    private int onlineCount;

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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }

    @Override
    public int getOffline() {
        return count;
    }

    @Override
    public int getOnline() {
        return onlineCount;
    }

    @Override
    public String toString() {
        return "SplashHistoryItem{id=" + id + ", title='" + title + "', count=" + count
                + ", onlineCount=" + onlineCount + '}';
    }
}
