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

    public SortItem(int id, String title, int iconRes) {
        this.id = id;
        this.title = title;
        this.iconRes = iconRes;
    }
}
