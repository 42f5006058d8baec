/*
 * Holds one promotional entry and decides whether it may be shown. The entry has a title, link,
 * cover, time window, channels and platforms. Channels and platforms are filled one at a time
 * through the add methods. isValid combines the required fields, the time window checked against a
 * caller-set timestamp, and Android platform support.
 */
package com.zaltatro.android.netmusic.discovery.special.playlistbusiness;

import android.text.TextUtils;

import java.util.ArrayList;

public class BusinessBean {

    private String title;
    private int statCode;
    private ArrayList<String> platforms = new ArrayList<>();
    private int sortOrder;
    private long startTime;
    /**
     * Reference moment checked against startTime and endTime in isValid. It stays 0 unless
     * setTimestamp is called, which makes isValid fail for any positive start time.
     */
    private long timestamp;
    private long endTime;
    private ArrayList<String> channels = new ArrayList<>();
    private String url;
    private String subtitle;
    private String coverUrl;
    private String sourceName;

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getStatCode() {
        return statCode;
    }

    public void setStatCode(int statCode) {
        this.statCode = statCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Null or empty names are dropped, so the list only holds non-empty strings; duplicates are
     * kept.
     */
    public void addPlatform(String platform) {
        if (TextUtils.isEmpty(platform)) {
            return;
        }
        platforms.add(platform);
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void addChannel(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return;
        }
        channels.add(channel);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * Case-sensitive exact match; a null or empty query never matches.
     */
    public boolean containsChannel(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return false;
        }
        for (String ch : channels) {
            if (!TextUtils.isEmpty(ch) && ch.equals(channel)) {
                return true;
            }
        }
        return false;
    }

    public boolean isValid() {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url) || channels.isEmpty() || startTime <= 0 || endTime <= 0) {
            return false;
        }
        // Both bounds are inclusive: with start 100 and end 200, timestamps 100 and 200 pass while
        // 99 and 201 fail.
        if (timestamp < startTime || timestamp > endTime) {
            return false;
        }
        return isAndroidSupported();
    }

    /**
     * Needs at least one entry exactly equal to "Android"; "android" or an empty list fails.
     */
    private boolean isAndroidSupported() {
        if (platforms.isEmpty()) {
            return false;
        }
        for (String p : platforms) {
            if ("Android".equals(p)) {
                return true;
            }
        }
        return false;
    }
}
