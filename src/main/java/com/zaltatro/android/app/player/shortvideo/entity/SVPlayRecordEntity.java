package com.zaltatro.android.app.player.shortvideo.entity;

/**
 * One play of a short video, as the play-record report sends it: the video, its segment and song,
 * how long it played (sec, ms), whether it played to the end, and why it stopped (fs).
 */
public class SVPlayRecordEntity {
    public String video_id;
    public String slice_id;
    public String vstr_id;
    public String tag_id;
    public String line;
    public String rowId;
    public long mixsongid;
    public int theme_id;
    public int dataType;
    public int subtype;
    public String _exp;
    /** Played time in ms, at most the video's length. */
    public int sec;
    /** Length of the segment in ms. */
    public int sliceMs;
    public int video_timelength;
    public long video_filesize;
    public int is_end;
    public String fs;
    public boolean isHevcSupport;
    public boolean isLiving;
    public boolean isStar;
    public long roomId;
    public int adId;
    public String exposeTrack;
}
