package com.zaltatro.dto.sing.scommon;

/** One singer level of the level configuration: its id and the small and large icons that show it. */
public class LevelInfo {
    private int levelId;
    private String icon;
    private String iconBig;

    public int getLevelId() {
        return levelId;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconBig() {
        return iconBig;
    }
}
