/*
 * Playlist summary; parseCollection fills every field but count and drops entries without a
 * collection id.
 */
package com.zaltatro.android.mymusic.playlist.postguide.entity.bean;

/**
 * 歌单信息
 */

public class CollectionSummary {
    public long userId;
    public String userName;
    public String cover;
    public String collectionName;
    public String collectionId;
    public int count;
}
