package com.zaltatro.common.utils;

/**
 * One order a song list can be sorted by: its sort type (id, as SettingPreferences keeps it), its
 * name, its icon, and whether it can be picked now.
 */
public class SortItem {
    public final int id;
    public final String title;
    public final int iconRes;
    public boolean enabled = true;
    /** The order the header shows beside the name: 0 ascending, 1 descending. */
    public int sortOrder;
    /** The sort type that the list's sorter applies: the item's id. */
    public final int key;
    /** The sort types the item offers under it; none unless set. */
    public int[] items = new int[0];
    /** The order the list's sorter applies: 0 ascending, 1 descending. */
    public int order;

    public SortItem(int id, String title, int iconRes) {
        this.id = id;
        this.key = id;
        this.title = title;
        this.iconRes = iconRes;
    }
}
