/*
 * Listens for playback and, once enough distinct songs have been counted, posts a Marker2 event on
 * the default EventBus to request the rating guide. Each onPlay first skips a repeat of the last
 * song. It then requires the install to be at least a day old, the guide not yet shown for this
 * version and a non-gray build. Only then does it raise the persisted per-version play count and
 * compare it with a remotely configured threshold, and it fires only if the last show was more
 * than 60 days ago. The last song id lives only in memory, while the count lives in
 * MarketGuidePrefs.
 */
package com.zaltatro.android.app.marketguide;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.pair.Marker2;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackListener;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.ktv.framework.common.sign.TimeFormatter;

import de.greenrobot.event.EventBus;

public class MarketGuideTrigger extends PlaybackListener {
    /**
     * Memory only, starting at 0, so a new listener instance treats any song as new.
     */
    private long lastSongId = 0;
    private int playCount = 0;

    @Override
    protected void onPlay(KGMusicWrapper music) {
        if (music == null) {
            return;
        }

        if (DebugLog.isDebug) {
            String format = TimeFormatter.formatMonthDayTime(System
                    .currentTimeMillis());

            String time = TimeFormatter.formatMonthDayTime(MarketGuidePrefs
                    .getInstance().getShownTime());

            DebugLog.log("xfeng", "当前系统时间:" + format + "  上一次弹窗日期:"
                    + time);
        }

        if (DebugLog.isDebug) {
            DebugLog.log("xfeng", "开始播放:onPlay" + music.getDisplayName()
                    + "   :   " + music.getSongId());
        }

        long songId = music.getSongId();

        // Replaying or re-triggering the same song id does not count as another play.
        if (lastSongId == songId) {
            if (DebugLog.isDebug) {
                DebugLog.log("xfeng", "开始播放时与上一首歌相同");
            }
            return;
        }

        if (DebugLog.isDebug) {
            // 获取当前时间距离安装的时间差
            long nowTime = System.currentTimeMillis();
            long installTime = SettingPreferences.getInstance()
                    .getInstallDate();
            float hour = (nowTime - installTime) / (1000 * 60 * 60f);
            if (DebugLog.isDebug) {
                DebugLog.log("xfeng", "  安装时长:" + hour + "小时");
            }
        }

        // Blocks the guide for the first 24 hours after install: if the app was installed at
        // 10:00, a play at 09:59 the next day still returns here.
        if (System.currentTimeMillis() - 1000 * 60 * 60 * 24 < SettingPreferences
                .getInstance().getInstallDate()) {
            if (DebugLog.isDebug) {
                DebugLog.log("xfeng", "安装时间不满足");
            }
            return;
        }

        if (MarketGuidePrefs.getInstance().isShownCurrentVersion()) {
            if (DebugLog.isDebug) {
                DebugLog.log("xfeng", "该版本已经展示过弹窗了");
            }
            return;
        }

        if (DisplayUtils.isGrayVersion()) {
            if (DebugLog.isDebug) {
                DebugLog.log("xfeng", "该版本是灰度版本,不展示弹窗");
            }
            return;
        }

        // The count is re-read from prefs on every call, so the field only mirrors the last value.
        // It rises once for each distinct song that passes the checks above.
        playCount = MarketGuidePrefs.getInstance().getPlayTimeCurrentVersion();
        playCount++;
        DebugLog.log("xfeng", "听歌次数:" + playCount);
        MarketGuidePrefs.getInstance().setPlayTimeCurrentVersion(playCount);

        // The threshold defaults to 10. It is replaced by the config chosen by the current login
        // state only when that value parses to a number from 0 to 1000. Out-of-range or
        // non-numeric values keep 10, and a threshold of 0 lets the first counted play qualify.
        final int defPlayCount = 10;

        String config = "";
        if (UserPrefs.hasValidUser()) {
            config = ConfigManager.getInstance().getConfig(
                    AppConstants.MARKET_GUIDE_PLAY_COUNT_LOGGED_IN);
        } else {
            config = ConfigManager.getInstance().getConfig(
                    AppConstants.MARKET_GUIDE_PLAY_COUNT_GUEST);
        }
        int playThreshold = defPlayCount;

        if (!TextUtils.isEmpty(config)) {
            try {
                int value = Integer.parseInt(config);
                if (value >= 0 && value <= 1000) {
                    playThreshold = value;
                }
                if (DebugLog.isDebug) {
                    DebugLog.log("xfeng", "是否登录:"
                            + UserPrefs.hasValidUser() + "  线上配置的听歌次数:"+playThreshold);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // With a threshold of 10, the tenth counted play reaches this branch, and so does every
        // later one, because the count keeps rising.
        if (playCount >= playThreshold) {
            if (DebugLog.isDebug) {
                DebugLog.log("xfeng", "播歌大于十首,并且时间满足24小时");
            }
            // The 60-day window uses a long literal because 60 days in milliseconds,
            // 5,184,000,000, does not fit in an int. A stored show time of 0 passes this check.
            if (System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 60 > MarketGuidePrefs
                    .getInstance().getShownTime()) {
                if (DebugLog.isDebug) {
                    DebugLog.log("xfeng", "播歌大于十首,满足24小时,满足上一次弹窗大于60天");
                }
                EventBus.getDefault().post(new Marker2());
            } else {
                if (DebugLog.isDebug) {
                    DebugLog.log("xfeng", "60天以内已经弹过一次了");
                }
            }
        }

        // Reached only when every earlier check passed, so a song rejected by the install,
        // shown-this-version or gray checks leaves lastSongId unchanged.
        lastSongId = music.getSongId();

    }

    @Override
    protected void onStop(KGMusicWrapper musicwrapper) {

    }

}
