/*
 * Reads the listen-book VIP state and a stored date string for the logged-in user from
 * CommonStats. When the stored values are missing it falls back to LongAudioSettings.
 */
package com.zaltatro.common.feeswitch;

import android.text.TextUtils;

import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.playback.longaudio.LongAudioSettings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 听书VIP工具类
 */
public class ListenBookVipUtils {
    public static boolean isListenBookVip() {
        if (!UserPrefs.hasValidUser()) {
            return false;
        }

        // A true stored flag wins; only a false one asks LongAudioSettings.
        boolean isVip = CommonStats.getInstance().readBooleanRes(176, false);
        if (!isVip) {
            isVip = LongAudioSettings.getInstance().isUserVip();
        }

        isVip = isVip && UserPrefs.hasValidUser();
        return isVip;
    }

    public static boolean hasDailyQuota() {
        if (!UserPrefs.hasValidUser()) {
            return false;
        }

        String storedDate = CommonStats.getInstance().readStringRes(175, "");
        // The VIP end time from LongAudioSettings is used only when nothing is stored under 175
        // and the user is not a listen-book VIP.
        if (TextUtils.isEmpty(storedDate) && !isListenBookVip()) {// 非付费用户
            storedDate = LongAudioSettings.getInstance().getUserVipEndTime();
        }

        boolean hasDailyQuota = !TextUtils.isEmpty(storedDate);
        // True only for a non-VIP user who has some date string from either source.
        return hasDailyQuota && !isListenBookVip();
    }

    public static String getStoredDate() {
        String storedDate = CommonStats.getInstance().readStringRes(175, (String) null);
        // A missing or empty value yields "0". Otherwise the string is parsed and formatted again
        // as yyyy-MM-dd, so text after the date is dropped; on a parse failure the raw string is
        // returned.
        if (TextUtils.isEmpty(storedDate)) {
            storedDate = "0";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = sdf.parse(storedDate);
                storedDate = sdf.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return storedDate;
    }

}
