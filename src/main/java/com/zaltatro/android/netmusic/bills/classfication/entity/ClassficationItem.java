package com.zaltatro.android.netmusic.bills.classfication.entity;

/**
 * One song-list category of the categories page: what ClassficationSpecialListFragment opens with
 * (its "categoryid", "categoryname", "imageurl" and "bannerurl" arguments).
 */
public class ClassficationItem {
    public int categoryId;
    public String categoryName;
    public String imageUrl;
    public String bannerUrl;
}
