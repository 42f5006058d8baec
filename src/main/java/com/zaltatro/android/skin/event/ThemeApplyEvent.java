package com.zaltatro.android.skin.event;

import com.zaltatro.android.skin.entity.ThemeItem;

/** Asks the skin centre to apply a theme; enterFrom tells which page asked. */
public class ThemeApplyEvent {
    private final ThemeItem themeItem;
    private final int enterFrom;

    public ThemeApplyEvent(ThemeItem themeItem, int enterFrom) {
        this.themeItem = themeItem;
        this.enterFrom = enterFrom;
    }

    public ThemeItem getThemeItem() {
        return themeItem;
    }

    public int getEnterFrom() {
        return enterFrom;
    }
}
