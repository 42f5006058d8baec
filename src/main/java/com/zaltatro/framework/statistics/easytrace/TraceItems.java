package com.zaltatro.framework.statistics.easytrace;

/**
 * More trace event keys. Each constant's name is its event name; ids are numbered in name order.
 */
public class TraceItems {
    public static final EasyTraceEvent CLOUD_FAV = new EasyTraceEvent(52001, "CLOUD_FAV");
    public static final EasyTraceEvent DESKTOP_LYRIC_LOCK = new EasyTraceEvent(52002, "DESKTOP_LYRIC_LOCK");
    public static final EasyTraceEvent DESKTOP_LYRIC_SWITCH = new EasyTraceEvent(52003, "DESKTOP_LYRIC_SWITCH");
    public static final EasyTraceEvent DYNAMIC_PUBLISH_CLICK = new EasyTraceEvent(52004, "DYNAMIC_PUBLISH_CLICK");
    public static final EasyTraceEvent DYNAMIC_RED_DOT_SHOW = new EasyTraceEvent(52005, "DYNAMIC_RED_DOT_SHOW");
    public static final EasyTraceEvent DYNAMIC_TAB_SHOW = new EasyTraceEvent(52006, "DYNAMIC_TAB_SHOW");
    public static final EasyTraceEvent FRONT_LYRIC_SEEK = new EasyTraceEvent(52007, "FRONT_LYRIC_SEEK");
    public static final EasyTraceEvent HEADSET_DURATION = new EasyTraceEvent(52008, "HEADSET_DURATION");
    public static final EasyTraceEvent LYRIC_DOWNLOADED = new EasyTraceEvent(52009, "LYRIC_DOWNLOADED");
    public static final EasyTraceEvent MV_COMMENT_REFRESH = new EasyTraceEvent(52010, "MV_COMMENT_REFRESH");
    public static final EasyTraceEvent PROGRAM_DOWNLOADED_TAB_CLICK = new EasyTraceEvent(52011, "PROGRAM_DOWNLOADED_TAB_CLICK");
    public static final EasyTraceEvent PROGRAM_DOWNLOADED_TAB_SHOW = new EasyTraceEvent(52012, "PROGRAM_DOWNLOADED_TAB_SHOW");
    public static final EasyTraceEvent PROGRAM_DOWNLOADING_TAB_SHOW = new EasyTraceEvent(52013, "PROGRAM_DOWNLOADING_TAB_SHOW");
    public static final EasyTraceEvent PROGRAM_DOWNLOAD_PAGE_BACK = new EasyTraceEvent(52014, "PROGRAM_DOWNLOAD_PAGE_BACK");
    public static final EasyTraceEvent PROGRAM_DOWNLOAD_PAGE_SHOW = new EasyTraceEvent(52015, "PROGRAM_DOWNLOAD_PAGE_SHOW");
    public static final EasyTraceEvent RECOVERY_FAV = new EasyTraceEvent(52016, "RECOVERY_FAV");
    public static final EasyTraceEvent VALID_LOCAL_MUSIC = new EasyTraceEvent(52017, "VALID_LOCAL_MUSIC");
}
