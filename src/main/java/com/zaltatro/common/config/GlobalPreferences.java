package com.zaltatro.common.config;

import com.zaltatro.common.preferences.BasePreference;

/**
 * Settings kept for the whole app beside the settings screen's own: the mobile-traffic notice
 * switch as the user last set it, and whether the status bar lyric switch was ever tapped (its red
 * point then stays away).
 */
public class GlobalPreferences extends BasePreference {
    private static volatile GlobalPreferences instance;

    private GlobalPreferences() {
        super("global_preferences");
    }

    public static GlobalPreferences getInstance() {
        if (instance == null) {
            synchronized (GlobalPreferences.class) {
                if (instance == null) {
                    instance = new GlobalPreferences();
                }
            }
        }
        return instance;
    }

    public void setTrafficNoticeSwitch(boolean on) {
        writeBoolean("traffic_notice_switch", on);
    }

    public void setStatusBarLyricClicked(boolean clicked) {
        writeBoolean("status_bar_lyric_clicked", clicked);
    }
}
