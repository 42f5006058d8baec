package com.zaltatro.android.app.lockscreen;

import android.content.Context;

import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.ServiceLog;

/**
 * Records each screen off in the service log: whether the lock screen is allowed, whether one
 * shows and whether music plays, so that a lock screen that didn't come up can be traced.
 */
public class LockScreenReporter {

    private static final String TAG = "LockScreen";

    public static void report(Context context) {
        ServiceLog.log(TAG, "screen off: allowed=" + AudioEffectPreferences.getInstance().isLockScreenAllowed()
                + " showing=" + LockScreenHelper.isShowing()
                + " playing=" + PlaybackServiceUtil.isPlaying());
    }
}
