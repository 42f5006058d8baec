package com.zaltatro.framework.statistics.easytrace;

/**
 * More trace event keys. Each constant's name is its event name; ids are numbered in name order.
 */
public class EasyTraceEvents {
    public static final EasyTraceEvent AUDIOBOOK_TITLE_MORE_CLICK = new EasyTraceEvent(51001, "AUDIOBOOK_TITLE_MORE_CLICK");
    public static final EasyTraceEvent AUDIOBOOK_VIP_ACTION_CLICK = new EasyTraceEvent(51002, "AUDIOBOOK_VIP_ACTION_CLICK");
    public static final EasyTraceEvent BACKUP_NOTICE = new EasyTraceEvent(51003, "BACKUP_NOTICE");
    public static final EasyTraceEvent ENTER_MUSIC_ZONE = new EasyTraceEvent(51004, "ENTER_MUSIC_ZONE");
    public static final EasyTraceEvent MINI_APP_TRACE = new EasyTraceEvent(51005, "MINI_APP_TRACE");
    public static final EasyTraceEvent OPEN_COMMENT_DETAIL = new EasyTraceEvent(51006, "OPEN_COMMENT_DETAIL");
    public static final EasyTraceEvent SEARCH_CLICK = new EasyTraceEvent(51007, "SEARCH_CLICK");
    public static final EasyTraceEvent SEARCH_HINT_WORD = new EasyTraceEvent(51008, "SEARCH_HINT_WORD");
    public static final EasyTraceEvent SPLASH_NO_AD = new EasyTraceEvent(51009, "SPLASH_NO_AD");
    public static final EasyTraceEvent SPLASH_NO_NETWORK = new EasyTraceEvent(51010, "SPLASH_NO_NETWORK");
    public static final EasyTraceEvent SPLASH_QUERY_DONE = new EasyTraceEvent(51011, "SPLASH_QUERY_DONE");
    public static final EasyTraceEvent UPLOADING_PAGE = new EasyTraceEvent(51012, "UPLOADING_PAGE");
}
