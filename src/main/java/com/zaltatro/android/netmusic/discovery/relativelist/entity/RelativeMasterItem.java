package com.zaltatro.android.netmusic.discovery.relativelist.entity;

import com.zaltatro.android.netmusic.discovery.relativelist.entity.tag.RelativeTagInfo;

/** A master's row in the masters lists, with the tag group that it stands under. */
public class RelativeMasterItem extends MasterListItem {

    private RelativeTagGroup group;
    private Object data;

    public RelativeTagGroup getGroup() {
        return group;
    }

    public void setGroup(RelativeTagGroup group) {
        this.group = group;
    }

    public void setTagGroup(RelativeTagGroup group) {
        setGroup(group);
    }

    /** The group that the master was listed under. */
    public RelativeTagGroup getSource() {
        return group;
    }

    /** The tag of the master's group, or null. */
    public RelativeTagInfo getTag() {
        return group == null ? null : group.getTagInfo();
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setMasterInfo(Object masterInfo) {
        setData(masterInfo);
    }

    @Override
    public int getType() {
        return TYPE_MASTER;
    }

    @Override
    public Object getData() {
        return data;
    }
}
