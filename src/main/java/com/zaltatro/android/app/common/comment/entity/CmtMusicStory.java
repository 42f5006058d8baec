package com.zaltatro.android.app.common.comment.entity;

/** The music story card of a comment: title, text, tag with its icon, and cover. */
public class CmtMusicStory {
    private String title;
    private String desc;
    private String tag;
    private String labelIconUrl;
    private String coverUrl;

    public String getTitle() { return title; }
    public String getDesc() { return desc; }
    public String getTag() { return tag; }
    public String getLabelIconUrl() { return labelIconUrl; }
    public String getCoverUrl() { return coverUrl; }
}
