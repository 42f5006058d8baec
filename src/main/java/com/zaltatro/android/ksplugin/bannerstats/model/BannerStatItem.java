package com.zaltatro.android.ksplugin.bannerstats.model;

import android.text.TextUtils;

import com.zaltatro.android.ksplugin.bannerstats.StatisticsItem;

/**
 * One ad banner's exposures in a statistics report: the banner (its start time and title, with
 * its exposure tracking address) and how often it was shown offline and online since the last
 * report. Two items are the same banner when start time and title agree.
 */
public class BannerStatItem implements StatisticsItem {
    private String startTime;
    private String title;
    private String exposeTrack;
    private int offline;
    private int online;

    public void setStartTime(long startTime) {
        this.startTime = String.valueOf(startTime);
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExposeTrack() {
        return exposeTrack;
    }

    public void setExposeTrack(String exposeTrack) {
        this.exposeTrack = exposeTrack;
    }

    /** The banners carry no numeric id here: the id sent is that of the start time, or 0. */
    @Override
    public int getId() {
        try {
            return TextUtils.isEmpty(startTime) ? 0 : (int) (Long.parseLong(startTime) % Integer.MAX_VALUE);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public int getOffline() {
        return offline;
    }

    public void setOffline(int offline) {
        this.offline = offline;
    }

    @Override
    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public boolean isSameBanner(BannerStatItem other) {
        return other != null && TextUtils.equals(startTime, other.startTime) && TextUtils.equals(title, other.title);
    }
}
