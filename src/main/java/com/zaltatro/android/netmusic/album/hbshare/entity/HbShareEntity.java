package com.zaltatro.android.netmusic.album.hbshare.entity;

/** What the red-packet share shows and where it leads. */
public class HbShareEntity {
    public String title;
    public String content;
    public String imageUrl;
    public String url;
    public String hash;

    public HbShareEntity() {
    }

    public HbShareEntity(String title, String content, String imageUrl, String url) {
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.url = url;
    }
}
