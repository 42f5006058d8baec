package com.zaltatro.framework.statistics.easytrace;

/**
 * More trace event keys. Each constant's name is its event name; ids are numbered in name order.
 */
public class TraceEvents {
    public static final EasyTraceEvent AI_REC = new EasyTraceEvent(50001, "AI_REC");
    public static final EasyTraceEvent ALBUM_CONTENT_ENTRY_SHOW = new EasyTraceEvent(50002, "ALBUM_CONTENT_ENTRY_SHOW");
    public static final EasyTraceEvent ALBUM_CONTENT_SEARCH_CLICK = new EasyTraceEvent(50003, "ALBUM_CONTENT_SEARCH_CLICK");
    public static final EasyTraceEvent ALBUM_STORY_EXPOSE = new EasyTraceEvent(50004, "ALBUM_STORY_EXPOSE");
    public static final EasyTraceEvent AUDIO_EFFECT_ENTRY = new EasyTraceEvent(50005, "AUDIO_EFFECT_ENTRY");
    public static final EasyTraceEvent AUDIO_RADIO_BANNER_CLICK = new EasyTraceEvent(50006, "AUDIO_RADIO_BANNER_CLICK");
    public static final EasyTraceEvent AUDIO_RADIO_BANNER_EXPOSE = new EasyTraceEvent(50007, "AUDIO_RADIO_BANNER_EXPOSE");
    public static final EasyTraceEvent BANNER_CLICK = new EasyTraceEvent(50008, "BANNER_CLICK");
    public static final EasyTraceEvent BANNER_EXPOSE = new EasyTraceEvent(50009, "BANNER_EXPOSE");
    public static final EasyTraceEvent BI_EVENT = new EasyTraceEvent(50010, "BI_EVENT");
    public static final EasyTraceEvent CLICK_MY_QR_CODE = new EasyTraceEvent(50011, "CLICK_MY_QR_CODE");
    public static final EasyTraceEvent CLICK_SCAN_ALBUM = new EasyTraceEvent(50012, "CLICK_SCAN_ALBUM");
    public static final EasyTraceEvent COMMENT_EXPAND_CLICK = new EasyTraceEvent(50013, "COMMENT_EXPAND_CLICK");
    public static final EasyTraceEvent COMMENT_LINK_CLICK = new EasyTraceEvent(50014, "COMMENT_LINK_CLICK");
    public static final EasyTraceEvent COMMENT_REFRESH = new EasyTraceEvent(50015, "COMMENT_REFRESH");
    public static final EasyTraceEvent DEVICE_INFO = new EasyTraceEvent(50016, "DEVICE_INFO");
    public static final EasyTraceEvent DOWNLOAD_HISTORY = new EasyTraceEvent(50017, "DOWNLOAD_HISTORY");
    public static final EasyTraceEvent FAV_CALL_LOGIN = new EasyTraceEvent(50018, "FAV_CALL_LOGIN");
    public static final EasyTraceEvent FISH_VOICE_MORE_CLICK = new EasyTraceEvent(50019, "FISH_VOICE_MORE_CLICK");
    public static final EasyTraceEvent FOLLOW_AUTHORS = new EasyTraceEvent(50020, "FOLLOW_AUTHORS");
    public static final EasyTraceEvent FRIEND_MORE_CLICK = new EasyTraceEvent(50021, "FRIEND_MORE_CLICK");
    public static final EasyTraceEvent LIVE_MORE_CLICK = new EasyTraceEvent(50022, "LIVE_MORE_CLICK");
    public static final EasyTraceEvent LYRIC_SWITCH = new EasyTraceEvent(50023, "LYRIC_SWITCH");
    public static final EasyTraceEvent LYRIC_SWITCH_LOADING = new EasyTraceEvent(50024, "LYRIC_SWITCH_LOADING");
    public static final EasyTraceEvent MV_COMMENT_REFRESH = new EasyTraceEvent(50025, "MV_COMMENT_REFRESH");
    public static final EasyTraceEvent MV_FANXING_CARD_CLICK = new EasyTraceEvent(50026, "MV_FANXING_CARD_CLICK");
    public static final EasyTraceEvent MV_FANXING_CARD_SHOW = new EasyTraceEvent(50027, "MV_FANXING_CARD_SHOW");
    public static final EasyTraceEvent MV_NOTIFICATION_SHOW = new EasyTraceEvent(50028, "MV_NOTIFICATION_SHOW");
    public static final EasyTraceEvent MV_PLAY_NEXT = new EasyTraceEvent(50029, "MV_PLAY_NEXT");
    public static final EasyTraceEvent PLAYER_EXIT = new EasyTraceEvent(50030, "PLAYER_EXIT");
    public static final EasyTraceEvent PLAYER_EXIT_ALT = new EasyTraceEvent(50031, "PLAYER_EXIT_ALT");
    public static final EasyTraceEvent PRAISE_LIST_LOADED = new EasyTraceEvent(50032, "PRAISE_LIST_LOADED");
    public static final EasyTraceEvent PUBLISH_CLICK = new EasyTraceEvent(50033, "PUBLISH_CLICK");
    public static final EasyTraceEvent PUBLISH_PAGE_SHOW = new EasyTraceEvent(50034, "PUBLISH_PAGE_SHOW");
    public static final EasyTraceEvent RENDER_FAILED = new EasyTraceEvent(50035, "RENDER_FAILED");
    public static final EasyTraceEvent RESUME_PLAYLIST = new EasyTraceEvent(50036, "RESUME_PLAYLIST");
    public static final EasyTraceEvent RUN_MODE_ENTER_PLAYER = new EasyTraceEvent(50037, "RUN_MODE_ENTER_PLAYER");
    public static final EasyTraceEvent SEARCH_AUDIO_IDENTIFY = new EasyTraceEvent(50038, "SEARCH_AUDIO_IDENTIFY");
    public static final EasyTraceEvent SEARCH_HISTORY_STATE = new EasyTraceEvent(50039, "SEARCH_HISTORY_STATE");
    public static final EasyTraceEvent SEARCH_RECOMMEND_TAB = new EasyTraceEvent(50040, "SEARCH_RECOMMEND_TAB");
    public static final EasyTraceEvent SEARCH_SINGER_CATEGORY = new EasyTraceEvent(50041, "SEARCH_SINGER_CATEGORY");
    public static final EasyTraceEvent SHOT_RADIO_BANNER_CLICK = new EasyTraceEvent(50042, "SHOT_RADIO_BANNER_CLICK");
    public static final EasyTraceEvent SINGER_QA_LIST_SHOW = new EasyTraceEvent(50043, "SINGER_QA_LIST_SHOW");
    public static final EasyTraceEvent SINGER_QA_PAGE_CLICK = new EasyTraceEvent(50044, "SINGER_QA_PAGE_CLICK");
    public static final EasyTraceEvent SING_POST_SUBMIT = new EasyTraceEvent(50045, "SING_POST_SUBMIT");
    public static final EasyTraceEvent SPECIAL_MASTER_RANK_SHOW = new EasyTraceEvent(50046, "SPECIAL_MASTER_RANK_SHOW");
    public static final EasyTraceEvent SV_RECOMMEND_CLICK = new EasyTraceEvent(50047, "SV_RECOMMEND_CLICK");
    public static final EasyTraceEvent SV_RECOMMEND_SHOW = new EasyTraceEvent(50048, "SV_RECOMMEND_SHOW");
    public static final EasyTraceEvent TING_MODULE_SLIDE = new EasyTraceEvent(50049, "TING_MODULE_SLIDE");
    public static final EasyTraceEvent VIP_AD_OTHER_CLICK = new EasyTraceEvent(50050, "VIP_AD_OTHER_CLICK");
    public static final EasyTraceEvent VIP_AD_OTHER_EXPOSE = new EasyTraceEvent(50051, "VIP_AD_OTHER_EXPOSE");
    public static final EasyTraceEvent VIP_AD_TYPE_12_CLICK = new EasyTraceEvent(50052, "VIP_AD_TYPE_12_CLICK");
    public static final EasyTraceEvent VIP_AD_TYPE_12_EXPOSE = new EasyTraceEvent(50053, "VIP_AD_TYPE_12_EXPOSE");
    public static final EasyTraceEvent VIP_FEATURE_OTHER_CLICK = new EasyTraceEvent(50054, "VIP_FEATURE_OTHER_CLICK");
    public static final EasyTraceEvent VIP_FEATURE_TYPE_12_CLICK = new EasyTraceEvent(50055, "VIP_FEATURE_TYPE_12_CLICK");
    public static final EasyTraceEvent VIP_FEATURE_TYPE_12_EXPOSE = new EasyTraceEvent(50056, "VIP_FEATURE_TYPE_12_EXPOSE");
    public static final EasyTraceEvent VIP_LOGIN_CLICK = new EasyTraceEvent(50057, "VIP_LOGIN_CLICK");
}
