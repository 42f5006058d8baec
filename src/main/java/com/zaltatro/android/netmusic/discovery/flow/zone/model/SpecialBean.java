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

    /** The list's special tag (special_tag); its badge bit marks a VIP list. */
    public int special_tag;

    public int getSpecial_tag() {
        return special_tag;
    }
}
