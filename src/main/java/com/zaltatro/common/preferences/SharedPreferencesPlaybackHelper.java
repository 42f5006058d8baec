package com.zaltatro.common.preferences;

/** The player's kept switches: whether playing across platforms is on, and whether the VIP time check is due. */
public class SharedPreferencesPlaybackHelper extends BasePreference {
    private static final String KEY_CROSS_PLATFORM = "playback_cross_platform_enabled";
    private static final String KEY_CHECK_TIME = "playback_check_time";
    private static volatile SharedPreferencesPlaybackHelper instance;

    private SharedPreferencesPlaybackHelper() {
        super("playback_helper");
    }

    public static SharedPreferencesPlaybackHelper getInstance() {
        if (instance == null) {
            synchronized (SharedPreferencesPlaybackHelper.class) {
                if (instance == null) {
                    instance = new SharedPreferencesPlaybackHelper();
                }
            }
        }
        return instance;
    }

    public void setCrossPlatformEnabled(boolean enabled) {
        writeBoolean(KEY_CROSS_PLATFORM, enabled);
    }

    public void setCheckTime(boolean due) {
        writeBoolean(KEY_CHECK_TIME, due);
    }
}
