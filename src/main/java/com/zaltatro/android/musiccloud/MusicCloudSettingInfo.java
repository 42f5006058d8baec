package com.zaltatro.android.musiccloud;

import com.zaltatro.common.preferences.BasePreference;

/** The music cloud's own settings in the "musiccloud_setting" store: how often its guide showed. */
public class MusicCloudSettingInfo extends BasePreference {

    private static final String KEY_GUIDE_SHOW_COUNT = "guide_show_count";

    private static volatile MusicCloudSettingInfo instance;

    private MusicCloudSettingInfo() {
        super("musiccloud_setting");
    }

    public static MusicCloudSettingInfo getInstance() {
        if (instance == null) {
            synchronized (MusicCloudSettingInfo.class) {
                if (instance == null) {
                    instance = new MusicCloudSettingInfo();
                }
            }
        }
        return instance;
    }

    public long getGuideShowCount() {
        return readLong(KEY_GUIDE_SHOW_COUNT, 0);
    }

    public void setGuideShowCount(long count) {
        writeLong(KEY_GUIDE_SHOW_COUNT, count);
    }
}
