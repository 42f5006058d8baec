package com.zaltatro.android.netmusic.discovery.flow.stat;

import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

/**
 * The trace events of the discovery feed (the flow). Each constant's name is its event name; ids are
 * numbered in name order, then the listen tab's banner events.
 */
public final class FlowStatKeys {
    public static final EasyTraceEvent BASE_LIKE = new EasyTraceEvent(56001, "BASE_LIKE");
    public static final EasyTraceEvent CLEAN_CLICK = new EasyTraceEvent(56002, "CLEAN_CLICK");
    public static final EasyTraceEvent CLEAN_PAGE_SHOW = new EasyTraceEvent(56003, "CLEAN_PAGE_SHOW");
    public static final EasyTraceEvent COLLECT = new EasyTraceEvent(56004, "COLLECT");
    public static final EasyTraceEvent CONTENT_CLICK = new EasyTraceEvent(56005, "CONTENT_CLICK");
    public static final EasyTraceEvent FEED_CLICK = new EasyTraceEvent(56006, "FEED_CLICK");
    public static final EasyTraceEvent FLOW_ALBUM_PLAY = new EasyTraceEvent(56007, "FLOW_ALBUM_PLAY");
    public static final EasyTraceEvent FLOW_AVATAR_CLICK = new EasyTraceEvent(56008, "FLOW_AVATAR_CLICK");
    public static final EasyTraceEvent FLOW_COLLECT_CLICK = new EasyTraceEvent(56009, "FLOW_COLLECT_CLICK");
    public static final EasyTraceEvent FLOW_COMMENT_CLICK = new EasyTraceEvent(56010, "FLOW_COMMENT_CLICK");
    public static final EasyTraceEvent FLOW_ITEM_CLICK = new EasyTraceEvent(56011, "FLOW_ITEM_CLICK");
    public static final EasyTraceEvent FLOW_LIKE_CLICK = new EasyTraceEvent(56012, "FLOW_LIKE_CLICK");
    public static final EasyTraceEvent FLOW_SONG_PLAY = new EasyTraceEvent(56013, "FLOW_SONG_PLAY");
    public static final EasyTraceEvent FOLLOW = new EasyTraceEvent(56014, "FOLLOW");
    public static final EasyTraceEvent FOLLOWED_USER_CLICK = new EasyTraceEvent(56015, "FOLLOWED_USER_CLICK");
    public static final EasyTraceEvent FOLLOW_EVENT = new EasyTraceEvent(56016, "FOLLOW_EVENT");
    public static final EasyTraceEvent ITEM_CLICK = new EasyTraceEvent(56017, "ITEM_CLICK");
    public static final EasyTraceEvent LIKE = new EasyTraceEvent(56018, "LIKE");
    public static final EasyTraceEvent LU = new EasyTraceEvent(56019, "LU");
    public static final EasyTraceEvent MV_FOLLOW_CLICK = new EasyTraceEvent(56020, "MV_FOLLOW_CLICK");
    public static final EasyTraceEvent OPEN_CLEANER_APP = new EasyTraceEvent(56021, "OPEN_CLEANER_APP");
    public static final EasyTraceEvent TOP_BANNER_CLICK = new EasyTraceEvent(56022, "TOP_BANNER_CLICK");
    public static final EasyTraceEvent TOP_BANNER_EXPOSE = new EasyTraceEvent(56023, "TOP_BANNER_EXPOSE");
    public static final EasyTraceEvent UGC_MV_ACTIVITY = new EasyTraceEvent(56024, "UGC_MV_ACTIVITY");
    public static final EasyTraceEvent UPLOAD_MV_GUIDE = new EasyTraceEvent(56025, "UPLOAD_MV_GUIDE");
    public static final EasyTraceEvent flowStatKey = new EasyTraceEvent(56026, "flowStatKey");
    // The listen tab's banner events, numbered on from the ones above.
    public static final EasyTraceEvent LISTEN_BANNER_CLICK = new EasyTraceEvent(56027, "LISTEN_BANNER_CLICK");
    public static final EasyTraceEvent TING_BANNER_EXPOSURE = new EasyTraceEvent(56028, "TING_BANNER_EXPOSURE");
    public static final EasyTraceEvent SECOND_BANNER_EXPOSURE = new EasyTraceEvent(56029, "SECOND_BANNER_EXPOSURE");
    public static final EasyTraceEvent UGC_UPLOAD_ACTIVITY_OPEN = new EasyTraceEvent(56030, "UGC_UPLOAD_ACTIVITY_OPEN");
    // The feed page's refreshes and video plays.
    public static final EasyTraceEvent FEED_TAB_REFRESH = new EasyTraceEvent(56031, "FEED_TAB_REFRESH");
    public static final EasyTraceEvent FEED_REFRESH = new EasyTraceEvent(56032, "FEED_REFRESH");
    public static final EasyTraceEvent FEED_VIDEO_PLAY = new EasyTraceEvent(56033, "FEED_VIDEO_PLAY");

    private FlowStatKeys() {
    }
}
