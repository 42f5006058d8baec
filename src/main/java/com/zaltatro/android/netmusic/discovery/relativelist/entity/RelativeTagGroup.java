package com.zaltatro.android.netmusic.discovery.relativelist.entity;

import com.zaltatro.android.netmusic.discovery.relativelist.entity.tag.RelativeTagInfo;

/** The header row of a tag in the masters lists; the masters under it point back at it. */
public class RelativeTagGroup extends MasterListItem {

    private RelativeTagInfo tagInfo;

    public RelativeTagInfo getTagInfo() {
        return tagInfo;
    }

    public void setTagInfo(RelativeTagInfo tagInfo) {
        this.tagInfo = tagInfo;
    }

    /** The tag as the category that its masters are grouped under. */
    public RelativeTagInfo getCategory() {
        return tagInfo;
    }

    @Override
    public int getType() {
        return TYPE_TAG;
    }

    @Override
    public Object getData() {
        return tagInfo;
    }
}
