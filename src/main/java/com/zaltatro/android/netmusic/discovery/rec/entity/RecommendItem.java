package com.zaltatro.android.netmusic.discovery.rec.entity;

/**
 * One entry of the home page's recommendation row: what it is (type), its id, what it shows and
 * where a tap leads.
 */
public class RecommendItem {
    public int type;
    public long id;
    public String title;
    public String subtitle;
    public String imgUrl;
    public String jumpUrl;
}
