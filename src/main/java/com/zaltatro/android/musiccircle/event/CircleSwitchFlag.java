/*
 * Holds a switch value and, when built, also stores it for the current valid user id through
 * SettingPreferences.setMusicZoneFollowCmtNewMsg.
 */
package com.zaltatro.android.musiccircle.event;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.setting.comment.SettingPreferences;

public class CircleSwitchFlag {

    public boolean enabled;

    public CircleSwitchFlag(boolean enabled) {
        this.enabled = enabled;
        SettingPreferences.getInstance().setMusicZoneFollowCmtNewMsg(UserPrefs.getValidUserId(), enabled);
    }
}
