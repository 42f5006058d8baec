package com.zaltatro.framework.statistics.reporter;

/** Hears how a share went, for the share statistics of the page that started it. */
public interface StatisticsListener {
    void onShareStart();

    /** Whether the share went out with the default picture for want of the item's own. */
    void setDefaultImage(boolean defaultImage);

    void onShareSuccess();

    /** The share failed: "nosong", "other", "userdrop" ... */
    void onShareFail(String reason);
}
