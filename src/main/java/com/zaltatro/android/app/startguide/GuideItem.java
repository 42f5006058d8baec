package com.zaltatro.android.app.startguide;

/**
 * What a guide page says: its title and description, each with a second line, and whether the
 * page shows a button and an animation.
 */
public class GuideItem {
    private final String title;
    private final String subTitle;
    private final String description;
    private final String subDescription;
    private final boolean showButton;
    private final boolean animated;

    public GuideItem(String title, String subTitle, String description, String subDescription,
                     boolean showButton, boolean animated) {
        this.title = title;
        this.subTitle = subTitle;
        this.description = description;
        this.subDescription = subDescription;
        this.showButton = showButton;
        this.animated = animated;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
