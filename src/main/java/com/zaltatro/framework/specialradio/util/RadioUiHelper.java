/*
 * Answers UI questions about special radio playback from user preferences, playback service state
 * and remote config: whether radio use or playback controls are allowed, and which string resource
 * or text to show. Most text choices read the current special radio from PlaybackServiceUtil and
 * branch three ways on it. One config flag is cached in a static field under a lock; the others
 * are read fresh on each call.
 */
package com.zaltatro.framework.specialradio.util;

import com.zaltatro.common.R;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.specialradio.entity.SpecialRadioEntity;

public class RadioUiHelper {
    /**
     * Cached result of the config read in getCachedFlag; null until the first call.
     */
    private static Boolean showIncomeTag;
    /**
     * Lock object guarding showIncomeTag.
     */
    private static final byte[] lock = new byte[0];

    public static boolean isRestrictedEnv() {
        // True when either the music VIP flag or the super VIP check holds.
        return UserPrefs.isMusicVipActive() || UserPrefs.isSuperVipChecked();
    }

    public static boolean isForbiddenPlayback() {
        // Also true whenever playback is in special radio mode.
        return isRestrictedEnv() || PlaybackServiceUtil.isSpecialRadioMode();
    }

    public static boolean canUseRadio() {
        // True only when neither VIP check holds, the playback service reports online, and
        // playback is not locked.
        return (isRestrictedEnv() || UserPrefs.isSuperVipChecked() || !PlaybackServiceUtil.isOnline() || PlaybackServiceUtil.isPlaybackLocked()) ? false : true;
    }

    public static int getCreateProgressRes(String str) {
        // "singer" picks the singer progress text; any other value, including null, picks the
        // special one.
        if ("singer".equals(str)) {
            return R.string.common_specialradio_create_radio_singer_progress;
        }
        return R.string.common_specialradio_create_radio_special_progress;
    }

    public static int getForbidNextTipRes() {
        // Three-way choice shared by this and the next four tip methods: no current radio gives
        // the generic resource, type "singer" the singer resource, and any other type the special
        // resource.
        SpecialRadioEntity currentSpecialRadio = PlaybackServiceUtil.getCurrentSpecialRadio();
        if (currentSpecialRadio != null) {
            if ("singer".equals(currentSpecialRadio.getType())) {
                return R.string.common_specialradio_forbid_singer_next_tip;
            }
            return R.string.common_specialradio_forbid_special_next_tip;
        }
        return R.string.common_specialradio_forbid_next_tip;
    }

    public static int getForbidSeekTipRes() {
        SpecialRadioEntity currentSpecialRadio = PlaybackServiceUtil.getCurrentSpecialRadio();
        if (currentSpecialRadio != null) {
            if ("singer".equals(currentSpecialRadio.getType())) {
                return R.string.common_specialradio_forbid_singer_seek_progress;
            }
            return R.string.common_specialradio_forbid_special_seek_progress;
        }
        return R.string.common_specialradio_forbid_seek_progress;
    }

    public static int getNoNetNextTipRes() {
        SpecialRadioEntity currentSpecialRadio = PlaybackServiceUtil.getCurrentSpecialRadio();
        if (currentSpecialRadio != null) {
            if ("singer".equals(currentSpecialRadio.getType())) {
                return R.string.common_specialradio_no_net_singer_next_tip;
            }
            return R.string.common_specialradio_no_net_special_next_tip;
        }
        return R.string.common_specialradio_no_net_tip;
    }

    public static int getNoPreviousTipRes() {
        SpecialRadioEntity currentSpecialRadio = PlaybackServiceUtil.getCurrentSpecialRadio();
        if (currentSpecialRadio != null) {
            if ("singer".equals(currentSpecialRadio.getType())) {
                return R.string.common_specialradio_singer_no_previous;
            }
            return R.string.common_specialradio_special_no_previous;
        }
        return R.string.common_specialradio_no_previous;
    }

    public static int getNoDjTextRes() {
        SpecialRadioEntity currentSpecialRadio = PlaybackServiceUtil.getCurrentSpecialRadio();
        if (currentSpecialRadio != null) {
            if ("singer".equals(currentSpecialRadio.getType())) {
                return R.string.common_specialradio_singer_no_use_dJ_text;
            }
            return R.string.common_specialradio_special_no_use_dJ_text;
        }
        return R.string.common_specialradio_no_use_dJ_text;
    }

    public static String getCreateTimeoutText(String str) {
        // Returns one fixed timeout message for "singer" and another for every other type.
        if ("singer".equals(str)) {
            return "生成歌手电台超时";
        }
        return "生成歌单电台超时";
    }

    public static boolean getCachedFlag() {
        boolean booleanValue;
        // The config value is read once and then kept for the process, so later config changes are
        // not picked up; the lock serialises the first read and every access to the field.
        synchronized (lock) {
            if (showIncomeTag == null) {
                showIncomeTag = Boolean.valueOf(ConfigManager.getInstance().getBoolean(AppConstants.bottomLimitedFreeIcon));
            }
            booleanValue = showIncomeTag.booleanValue();
        }
        return booleanValue;
    }

    public static boolean isNextAllowed() {
        // This check and the next two need active playback plus their own config flag, and the
        // flag is read on every call rather than cached.
        return PlaybackServiceUtil.isPlaying() && ConfigManager.getInstance().getBoolean(AppConstants.bottomFlagIcon);
    }

    public static boolean isSeekAllowed() {
        return PlaybackServiceUtil.isPlaying() && ConfigManager.getInstance().getBoolean(AppConstants.bottomChargeIcon);
    }

    public static boolean isNoNetAllowed() {
        return PlaybackServiceUtil.isPlaying() && ConfigManager.getInstance().getBoolean(AppConstants.qualityView);
    }

    public static String getRadioTitle() {
        // A singer radio shows its own name followed by a fixed suffix; other radio types, and no
        // radio at all, each get a fixed title.
        SpecialRadioEntity currentSpecialRadio = PlaybackServiceUtil.getCurrentSpecialRadio();
        if (currentSpecialRadio != null) {
            if ("singer".equals(currentSpecialRadio.getType())) {
                return currentSpecialRadio.getName() + "电台";
            }
            return "歌单电台";
        }
        return "电台";
    }

    public static String joinStrings(String str, String str2) {
        // Plain string concatenation, so a null part becomes the text "null".
        return str + str2;
    }
}
