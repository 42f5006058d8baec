package com.zaltatro.android.app.player.shortvideo.entity;

/**
 * A like or tread of a short video, as the request sends it.
 */
public class LoveAndTreadEntity {
    public String videoId;
    public String mixId;
    public String sliceId;
    public String vstr_id;
    public String tagId;
    public int themeId;
}
