package com.zaltatro.android.app.fanxing.entity;

import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;

import java.io.Serializable;
import java.util.List;

/**
 * The official recommendations shown as a strip in the live hall: a title (unit), the
 * recommendation payload for BI, and the cards. Field names are the JSON keys.
 */
public class LiveHallOfficialRecommendListEntity implements Serializable {
    /** The strip's title. */
    public String unit;
    public String recomJson;
    public List<CollectionEntity> list;

    /**
     * One card: its id (cid), cover, title, subtitle and tag, what a tap does (jumpType: 2 a web
     * page, 3 a link, 4 a category list, otherwise the rooms), and the rooms it gathers.
     */
    public static class CollectionEntity implements Serializable {
        public int cid;
        public String coverPath;
        public String title;
        public String subTitle;
        public String tagName;
        /** The tag's background colour, as "#RRGGBB"; empty for the default. */
        public String tagColor;
        public int jumpType;
        public String jumpUrl;
        /** The category a category-list card opens, with its page settings. */
        public int jumpTabId;
        public int refreshMode;
        public String pageTitle;
        public int displayType;
        public int liveTypeFilter;
        /** The artist (singer) id of an artist card; 0 for none. */
        public int arId;
        public String recomJson;
        public List<RoomInfo> rooms;
    }
}
