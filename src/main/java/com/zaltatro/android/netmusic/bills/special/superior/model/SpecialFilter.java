/*
 * Describes a playlist filter by name, numeric id and tag, plus four shared static labels. The
 * setters return this so they can be chained. matchesIdOrTag decides whether a catalog entry
 * refers to this filter.
 */
package com.zaltatro.android.netmusic.bills.special.superior.model;

import android.text.TextUtils;

/**
 * 歌单筛选
 */
public class SpecialFilter {

    public static String labelOne = "分享";
    public static String labelTwo = "播放";
    public static String labelThree = "下载";
    public static String labelFour = "收藏";

    private String name;

    private int id;

    private String tag;


    public String getName() {
        return name;
    }

    public SpecialFilter setName(String name) {
        this.name = name;
        return this;
    }

    public int getId() {
        return id;
    }

    public SpecialFilter setId(int id) {
        this.id = id;
        return this;
    }

    public String getTag() {

        return tag;
    }

    public SpecialFilter setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * The tag is checked first: a non-empty catalogTag equal to tag returns true. Otherwise the
     * ids must be equal and positive. For example, id 7 with catalogId 7 returns true, but id 0
     * with catalogId 0 returns false.
     */
    public boolean matchesIdOrTag(int catalogId, String catalogTag) {
        boolean isSameTag = !TextUtils.isEmpty(catalogTag) && TextUtils.equals(catalogTag, tag);
        if (!isSameTag) {
            boolean isSameId = catalogId == id && catalogId > 0;
            return isSameId;
        }
        return true;
    }
}
