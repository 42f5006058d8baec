package com.zaltatro.android.skin;

/** A tab of the skin centre that groups themes; one group at a time is the selected one. */
public class SkinGroup {
    private final int groupId;
    private final String name;
    private boolean selected;

    public SkinGroup(int groupId, String name) {
        this.groupId = groupId;
        this.name = name;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SkinGroup && ((SkinGroup) o).groupId == groupId;
    }

    @Override
    public int hashCode() {
        return groupId;
    }
}
