package com.zaltatro.android.musiccircle.bean;

import java.util.ArrayList;

/** A page of recommended stars: status, error, the total count, the page and its stars. */
public class MusicZoneStarResultEntity {

    public int status;
    public int errorCode;
    public int starCount;
    public int currentPage;
    public ArrayList<MusicZoneStarEntity> starList;

    public boolean isEmpty() {
        return starList == null || starList.isEmpty();
    }

    /** More pages follow while the stars listed so far are fewer than the total. */
    public boolean hasMoreData() {
        return starList != null && !starList.isEmpty() && starCount > 0
                && Math.max(currentPage, 1) * starList.size() < starCount;
    }
}
