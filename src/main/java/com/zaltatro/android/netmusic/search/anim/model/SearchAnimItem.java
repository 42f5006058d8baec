package com.zaltatro.android.netmusic.search.anim.model;

/**
 * One animation shown on the search entrance: its id, its picture and the page it opens.
 */
public class SearchAnimItem {
    private long id;
    private SearchAnimType type;
    private String imageUrl;
    private String jumpUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public SearchAnimType getType() {
        return type;
    }

    public void setType(SearchAnimType type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }
}
