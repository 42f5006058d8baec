package com.zaltatro.android.skin.model;

/** How the skin centre orders its lists: hot themes before recommended ones when hotFirst holds. */
public class ThemeSettings {
    public static boolean hotFirst = false;
}
