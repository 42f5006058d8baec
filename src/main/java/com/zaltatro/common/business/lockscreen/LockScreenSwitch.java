package com.zaltatro.common.business.lockscreen;

import com.zaltatro.common.prefs.AudioEffectPreferences;

/**
 * Whether the app's own lock screen is switched on, so that its keys count.
 */
public class LockScreenSwitch {

    public static boolean isEnabled() {
        return AudioEffectPreferences.getInstance().isLockScreenAllowed();
    }
}
