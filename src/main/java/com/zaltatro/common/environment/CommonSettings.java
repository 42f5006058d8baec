package com.zaltatro.common.environment;

import com.zaltatro.common.prefs.PreferenceManager2;

/** Settings kept across starts under numeric keys, like CommonStats' keys but saved. */
public class CommonSettings {
    private static final CommonSettings INSTANCE = new CommonSettings();

    public static CommonSettings getInstance() {
        return INSTANCE;
    }

    public void putBoolean(int key, boolean value) {
        PreferenceManager2.getInstance().putBoolean("common_setting_" + key, value);
    }

    /** Whether the lyric search page still shows its tip to rate a lyric; on until the tip is dismissed. */
    public boolean isShowLyricScoreTip() {
        return PreferenceManager2.getInstance().getBoolean("common_setting_show_lyric_score_tip", true);
    }

    public void setShowLyricScoreTip(boolean show) {
        PreferenceManager2.getInstance().putBoolean("common_setting_show_lyric_score_tip", show);
    }

    /** Whether a download that starts is told with a tip; on unless turned off. */
    public boolean isDownloadTipEnabled() {
        return PreferenceManager2.getInstance().getBoolean("common_setting_download_tip", true);
    }

    /** How the runner radio may use the network: 1 only on Wi-Fi. */
    public int getRunnerNetMode() {
        return PreferenceManager2.getInstance().getInt("common_setting_runner_net_mode", 0);
    }
}
