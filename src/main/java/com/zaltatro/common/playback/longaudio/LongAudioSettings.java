/*
 * Stores the long-audio user's VIP flag and VIP end time in the preference file
 * "longaudio.cmm.setting" through BasePreference reads and writes.
 */
package com.zaltatro.common.playback.longaudio;

import com.zaltatro.common.preferences.BasePreference;

/**
 * 配置
 */
public class LongAudioSettings extends BasePreference {

    private volatile static LongAudioSettings instance;

    private LongAudioSettings(String preferenceName) {
        super(preferenceName);
    }

    /**
     * The method is synchronized and also locks the class inside, so exactly one instance is built
     * for the process.
     */
    public synchronized static LongAudioSettings getInstance() {
        if (instance == null) {
            synchronized (LongAudioSettings.class) {
                if (instance == null) {
                    instance = new LongAudioSettings("longaudio.cmm.setting");
                }
            }
        }

        return instance;
    }

    public void setUserIsVip(boolean vip) {
        writeBoolean("user_is_vip", vip);
    }

    public boolean isUserVip() {
        return readBoolean("user_is_vip", false);
    }

    public void setUserVipEndTime(String vipEndTime) {
        writeString("user_vip_end_time", vipEndTime);
    }

    public String getUserVipEndTime() {
        String vipEndTime = readString("user_vip_end_time", "");
        // A stored literal "null" is returned as "", so callers get the same empty value for an
        // unset end time and for "null".
        if ("null".equals(vipEndTime)) {
            return "";
        }
        return vipEndTime;
    }
}
