package com.zaltatro.android.netmusic.discovery.recommend;

/**
 * A recommended video list of a home-page module: its owner's id, the key that play counts are
 * looked up by, its title and cover, and its play count once fetched.
 */
public class RecommendEntity {
    public long id;
    public String key;
    public String title;
    public String imgUrl;
    public int playCount;
    /** When the module's list is a theme playlist: its id, global id and name (the recommend list's exposure reads them). */
    public int specialId;
    public String globalId;
    public String name;
}
