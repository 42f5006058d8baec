package com.zaltatro.shortvideo.statistics;

/**
 * The ids of the short video's KPI events (sent through UmsAgent).
 */
public class SvKPIStatisticsData {

    /** A like of a short video that the server's check refused. */
    public static final String FX3_SHORT_VIDEO_LIKE_DK_WHOLEVERITY_FAILE = "fx3_short_video_like_dk_wholeverity_faile";
}
