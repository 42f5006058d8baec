package com.zaltatro.android.share.countersign.entity;

import com.zaltatro.android.common.entity.KGMusic;

import java.util.ArrayList;

/**
 * What a share code searched for resolves to, shown as a search banner. The type tells what it
 * is: 1 a song, 2 an album, 3 a special playlist, 4 a user's cloud list, 5 a playable list of
 * songs. An instance with type 0 holds nothing and shows no banner.
 */
public class CounterSignBannerData {

    private int type;
    private long id;
    private long userId;
    private int listType;
    private String name;
    private String authorName;
    private String imageUrl;
    private String globalCollectionId;
    private int songCount;
    private ArrayList<KGMusic> songs = new ArrayList<>();

    /** How many banners the code gives: one once it resolved to a known type, else none. */
    public int getCount() {
        return type >= 1 && type <= 5 ? 1 : 0;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getListType() {
        return listType;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getGlobalCollectionId() {
        return globalCollectionId;
    }

    public void setGlobalCollectionId(String globalCollectionId) {
        this.globalCollectionId = globalCollectionId;
    }

    /** The number of songs the list holds, which may exceed the songs sent along. */
    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public ArrayList<KGMusic> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<KGMusic> songs) {
        this.songs = songs == null ? new ArrayList<KGMusic>() : songs;
    }
}
