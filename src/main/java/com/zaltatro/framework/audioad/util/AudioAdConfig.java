/*
 * Exposes the audio-ad on/off switches and numeric limits kept in FeeConfigManager, each with a
 * fixed default for when the key is missing. All getters re-read the config on every call except
 * isAdDisabledByConfig, which reads its key once and keeps the answer for the life of the process,
 * so later config changes do not reach it.
 */
package com.zaltatro.framework.audioad.util;

import com.zaltatro.framework.musicfees.feeconfig.FeeConfigKeys;
import com.zaltatro.framework.musicfees.feeconfig.FeeConfigManager;

/**
 * 广告功能开关配置.
 * 与场景有关的规则（是否过滤广告），由 AudioAdUtils#shouldFilterAd 处理
 */
public class AudioAdConfig {

    /**
     * null means not yet read; once set it is never reset.
     */
    private static Boolean adDisabled = null;

    public static boolean isAdDisabledByConfig() {

        if (adDisabled == null) {
            synchronized (AudioAdConfig.class) {
                // Checked again under the class lock so that callers racing on the first read
                // still compute the value once.
                if (adDisabled == null) {
                    //音频广告主开关在线控制，值为0时视为关闭
                    int value = FeeConfigManager.getInstance().getIntValueOrDefault(FeeConfigKeys.AUDIOAD_SWITCH_DATA_SOURCE, 0);
                    // Only a value of 0, which is also what a missing key yields, marks ads as
                    // disabled; any other number enables them.
                    adDisabled = value == 0;
                }
            }
        }
        return adDisabled;
    }

    /**
     * 根据线上设置，是否开启音频广告
     */
    public static boolean isAudioAdEnabled() {
        return FeeConfigManager.getInstance().getBooleanValue(FeeConfigKeys.AUDIOAD_SWITCH_ALLOW_AUDIO_ADS, false);
    }

    public static boolean isAdForbidRadio() {
        return FeeConfigManager.getInstance().getBooleanValue(FeeConfigKeys.AUDIOAD_SWITCH_SHOWS_ADS_RECYCLE, false);
    }

    public static boolean isAdPreloadEnabled() {
        return FeeConfigManager.getInstance().getBooleanValue(FeeConfigKeys.AUDIOAD_SWITCH_AUTO_OPEN_PLAYPAGE_V2, false);
    }

    public static boolean isMusicAdSkipEnabled() {
        // This switch and isTryAdEnabled default to true when the key is missing; the other
        // boolean switches default to false.
        return FeeConfigManager.getInstance().getBooleanValue(FeeConfigKeys.AUDIOAD_SWITCH_CLEARING_TIME_V2, true);
    }

    public static boolean isTryAdEnabled() {
        return FeeConfigManager.getInstance().getBooleanValue(FeeConfigKeys.AUDIOAD_SWITCH_RESET_PLAY_VIDEO, true);
    }

    /**
     * 广告间隔时间，配置单位为秒（默认3小时），返回毫秒
     */
    public static int getAdIntervalMillis() {
        // The default of 10800 seconds (3 hours) times 1000 gives 10,800,000 ms; the product fits
        // in an int only for settings up to 2,147,483 seconds.
        return FeeConfigManager.getInstance().getIntValueOrDefault(FeeConfigKeys.AUDIOAD_COUNT_JUMP_VALID_TIME, 3600 * 3) * 1000;
    }

    /**
     * 单日最大展示次数
     */
    public static int getMaxDailyShowCount() {
        return FeeConfigManager.getInstance().getIntValueOrDefault(FeeConfigKeys.AUDIOAD_COUNT_DAILY_MAX_SHOW, 10);
    }

    /**
     * 播放本地音乐是否展示广告
     */
    public static boolean isAdForSongEnabled() {
        return FeeConfigManager.getInstance().getBooleanValue(FeeConfigKeys.AUDIOAD_SWITCH_PLAY_LOCALSONG_VALID, false);
    }

    /**
     * 播放已购音乐之前是否展示广告
     */
    public static boolean isAdForVipEnabled() {
        return FeeConfigManager.getInstance().getBooleanValue(FeeConfigKeys.AUDIOAD_SWITCH_PLAY_VIPSONG_AFTER_SHOW_AD, false);
    }

    /**
     * 播放本地音乐之前是否展示广告
     */
    public static boolean isAdForLocalEnabled() {
        return FeeConfigManager.getInstance().getBooleanValue(FeeConfigKeys.AUDIOAD_SWITCH_PLAY_LOCALSONG_AFTER_SHOW_AD, false);
    }
}
