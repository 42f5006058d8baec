package com.zaltatro.framework.share.entity;

import com.zaltatro.common.share.ShareImageProvider;

// 歌手Entity: a singer as it is shared.
public class SingerList implements ShareImageProvider {
    private final String id;
    private final String name;
    private final String cover;
    private final String imageUrl;

    public SingerList(String id, String name, String cover, String imageUrl) {
        this.id = id;
        this.name = name;
        this.cover = cover;
        this.imageUrl = imageUrl;
    }

    /** The singer's id as text; a share of an unknown singer has none. */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }
}
