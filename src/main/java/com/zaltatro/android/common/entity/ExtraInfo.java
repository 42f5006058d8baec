package com.zaltatro.android.common.entity;

/** Extra display and tracking data that a song item carries. */
public class ExtraInfo {


    public String tagText;
    public String sourceTag;
    public int recommendSource;
    public String trackerInfo;
    public int scenePlaylist;
    public int flag;
    public String extraTag;
}
