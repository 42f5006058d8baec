package com.zaltatro.android.concerts.entity;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * A concert that a search found: its id, title, show time and venue, its poster, its performers,
 * and, for a concert sold on a web page, that page's address.
 */
public class ConcertItem {

    private String id;
    private String title;
    private String showTime;
    private String venue;
    private String coverUrl;
    private String webUrl;
    private ArrayList<ConcertSinger> singers = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    /** A concert with a web page opens that page; the others open the concert's own page by id. */
    public boolean isWebLink() {
        return !TextUtils.isEmpty(webUrl);
    }

    public ArrayList<ConcertSinger> getSingers() {
        return singers;
    }

    public void setSingers(ArrayList<ConcertSinger> singers) {
        this.singers = singers == null ? new ArrayList<ConcertSinger>() : singers;
    }
}
