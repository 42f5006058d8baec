package com.zaltatro.android.app.slide.data;

/**
 * One entry of the slide menu: the second name shown beside the item and its icon.
 */
public class SlideItemData {

    private String name;

    private String iconUrl;

    public SlideItemData(String name, String iconUrl) {
        this.name = name;
        this.iconUrl = iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
