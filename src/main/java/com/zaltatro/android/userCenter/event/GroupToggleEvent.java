package com.zaltatro.android.userCenter.event;

/**
 * A group header of the friend list was tapped to fold or unfold it; the type names the group.
 */
public class GroupToggleEvent {

    private final int groupType;

    public GroupToggleEvent(int groupType) {
        this.groupType = groupType;
    }

    public int getGroupType() {
        return groupType;
    }
}
