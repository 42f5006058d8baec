package com.zaltatro.android.audioidentify.stat;

/** Keeps which tab of the song recognition screen shows now ("0" listen, "1" hum), for its statistics. */
public final class IdentifyTabTracker {

    private static volatile String currentTab = "0";

    private IdentifyTabTracker() {
    }

    public static void setCurrentTab(String tab) {
        currentTab = tab;
    }

    public static String getCurrentTab() {
        return currentTab;
    }
}
