package com.zaltatro.framework.netmusic.label.manager;

/**
 * The car label of the playing page: shown once the phone is found connected to a car. The
 * drive-mode guide may show only while the label shows, as it invites the user in the car.
 */
public class LabelManager {

    private static final LabelManager instance = new LabelManager();

    private volatile boolean showLabel;

    public static LabelManager getInstance() {
        return instance;
    }

    public void setShowLabel(boolean show) {
        showLabel = show;
    }

    public boolean isDriveModeGuideAllowed() {
        return showLabel;
    }
}
