package com.zaltatro.android.app.tabting.follow.mine;

/**
 * A section header of the friend list: its title, the number of people under it, and an entry
 * text on the right ("查看全部") that shows only when visible. A clickable header (the
 * recommendations) opens the rules from its title and hides the count.
 */
public class TabItemInfo {

    private final String label;
    private final int count;
    private final String entryText;
    private final boolean visible;
    private final boolean clickable;

    public TabItemInfo(String label, int count, String entryText, boolean visible) {
        this(label, count, entryText, visible, false);
    }

    public TabItemInfo(String label, int count, String entryText, boolean visible, boolean clickable) {
        this.label = label;
        this.count = count;
        this.entryText = entryText;
        this.visible = visible;
        this.clickable = clickable;
    }

    public String getLabel() {
        return label;
    }

    /** The number of people in the section. */
    public int getTabIndex() {
        return count;
    }

    /** The entry text shown at the right of the header. */
    public String getIconUrl() {
        return entryText;
    }

    public boolean getVisible() {
        return visible;
    }

    public boolean getClickable() {
        return clickable;
    }
}
