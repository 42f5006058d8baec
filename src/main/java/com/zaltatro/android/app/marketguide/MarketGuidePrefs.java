/*
 * Keeps the rating guide's persisted state in a preference store named "marketguide": whether the
 * dialog was shown for this version, this version's play count, the stored version code and the
 * last show time. Each getter falls back to false or 0 when its key is absent.
 */
package com.zaltatro.android.app.marketguide;

import com.zaltatro.common.preferences.BasePreference;

public class MarketGuidePrefs extends BasePreference {
    /**
     * Volatile together with the double-checked lock in getInstance means only one instance is
     * created, and other threads see it fully constructed.
     */
    private static volatile MarketGuidePrefs instance;

    protected MarketGuidePrefs(String prefName) {
        super(prefName);
    }

    public static MarketGuidePrefs getInstance() {
        if (instance == null) {
            synchronized (MarketGuidePrefs.class) {
                if (instance == null) {
                    instance = new MarketGuidePrefs("marketguide");
                }
            }
        }
        return instance;
    }

    /**
     * 该版本是否已经弹出评分引导弹窗
     */
    public boolean isShownCurrentVersion() {
        return readBoolean("market_guide_is_shown_current_version", false);
    }

    /**
     * 设置该版本是否已经弹出评分引导弹窗
     */
    public void setShownCurrentVersion(boolean shownCurrentVersion) {
        writeBoolean("market_guide_is_shown_current_version",
                shownCurrentVersion);
    }


    /**
     * 本版本听歌次数
     */
    public int getPlayTimeCurrentVersion() {
        return readInt("market_guide_play_time_current_version", 0);
    }

    /**
     * 本版本听歌次数(这里只负责设置)
     */
    public void setPlayTimeCurrentVersion(int playTimeCurrentVersion) {
        writeInt("market_guide_play_time_current_version",
                playTimeCurrentVersion);
    }

    /**
     * 本版本versionCode
     */
    public int getCurrentVersion() {
        return readInt("market_guide_current_version", 0);
    }

    /**
     * 本版本versionCode
     */
    public void setCurrentVersion(int code) {
        writeInt("market_guide_current_version", code);
    }

    /**
     * 最近一次弹窗时间
     */
    public long getShownTime() {
        // Returns 0 when no time is stored, so a caller that compares now minus an interval
        // against it treats the dialog as never shown.
        return readLong("market_guide_shown_time", 0L);
    }
}
