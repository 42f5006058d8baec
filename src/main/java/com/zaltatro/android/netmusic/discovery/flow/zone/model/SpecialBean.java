package com.zaltatro.android.netmusic.discovery.flow.zone.model;

/** A playlist (special) posted in a feed. */
public class SpecialBean extends BaseFlowBean {

    public int specialId;
    public String globalCollectionId;
    public String specialName;
    public String imageUrl;
    public int listType;
    public long creatorId;
    public int songCount;
}
