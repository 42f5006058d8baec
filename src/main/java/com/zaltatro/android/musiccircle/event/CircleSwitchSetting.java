/*
 * Writes and reads one per-user setting through SettingPreferences, keyed by
 * UserPrefs.getValidUserId().
 */
package com.zaltatro.android.musiccircle.event;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.setting.comment.SettingPreferences;

public class CircleSwitchSetting {

    /**
     * Constructing one stores the value; the object itself keeps no state.
     */
    public CircleSwitchSetting(boolean enabled) {
        SettingPreferences.getInstance().setMusicZoneFollowHasNewMsg(UserPrefs.getValidUserId(), enabled);
    }

    /**
     * Reads the same setting the constructor writes, for the current user.
     */
    public static boolean isCircleSwitchOn() {
        return SettingPreferences.getInstance().isMusicZoneFollowHasNewMsg(UserPrefs.getValidUserId());
    }
}
