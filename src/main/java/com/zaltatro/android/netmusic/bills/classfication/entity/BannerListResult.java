package com.zaltatro.android.netmusic.bills.classfication.entity;

import java.util.ArrayList;

/** The banners of the playlist categories' page, as the server lists them; null when none were read. */
public class BannerListResult {

    private ArrayList<AlbumInfo> banners;

    public ArrayList<AlbumInfo> getBanners() {
        return banners;
    }

    public void setBanners(ArrayList<AlbumInfo> banners) {
        this.banners = banners;
    }
}
