/*
 * Decides what happens when the app comes back to the foreground after playback was interrupted by
 * a loss of audio focus. The singleton registers a listener with AppContextHolder in its
 * constructor. On each foreground event it marks a pending resume if four things hold: the user
 * did not pause, auto-resume is allowed, HiCar is not connected, and the loss happened within the
 * recent window. Otherwise it shows a toast if playback was paused by focus loss. In both cases it
 * then clears the stored loss time and the pause flag.
 */
package com.zaltatro.android.app.player;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.AppContextHolder;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.hicar.HiCarContextHelper;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;

public class LossAudioFocusManager {

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * object to other threads.
     */
    private static volatile LossAudioFocusManager instance = null;

    /**
     * Kept only in memory, so the toast appears at most once for the life of this singleton.
     */
    private boolean hasShownFocusToast = false;
    /**
     * 中断后在此时长内回到前台才恢复播放
     */
    private long recentWindowMillis = 60 * 1000;

    private LossAudioFocusManager() {
        // Instance field initializers run before the constructor body, so appStateListener is
        // already non-null here.
        AppContextHolder.getInstance().addListener(appStateListener);
    }


    public static LossAudioFocusManager getInstance() {
        if (instance == null) {
            synchronized (LossAudioFocusManager.class) {
                if (instance == null) {
                    instance = new LossAudioFocusManager();
                }
            }
        }
        return instance;
    }


    private AppContextHolder.AppStateListener appStateListener = new AppContextHolder.AppStateListener() {
        @Override
        public void onAppForeground() {
            // Restoring takes priority: when it applies, the toast is not considered for this
            // foreground event.
            if (shouldRestorePlayback()) {
                Context context = AppContextHolder.getInstance().getCurrentContext();
                if (context == null) {
                    context = KGCommonApplication.getContext();
                }
                resumeAfterForeground(context);
            } else if (shouldShowLossFocusToast()) {
                showLossFocusToast();
            }
            // These resets run on every foreground event, so one interruption is acted on at most
            // once.
            AudioEffectPreferences.getInstance().setLossFocusTime(0L);
            UserPrefs.setPausedByFocusLoss(false);
        }

        @Override
        public void onAppBackground() {

        }
    };

    private boolean shouldRestorePlayback() {
        // Worked example: a loss at time T and a return at T+45 s gives 45000 < 60000, so playback
        // is restored; at T+90 s it is not. A cleared loss time of 0 makes the difference huge, so
        // this is false.
        return !AudioEffectPreferences.getInstance().isUserPaused()
                && !AudioEffectPreferences.getInstance().isAutoResumeDisabled()
                && !HiCarContextHelper.isHiCarConnected()
                && System.currentTimeMillis() - AudioEffectPreferences.getInstance().getLossFocusTime() < recentWindowMillis;
    }

    private void resumeAfterForeground(Context context) {
        // Only a preference flag is set here; the actual resume is left to whatever reads the
        // pending-resume flag.
        AudioEffectPreferences.getInstance().setPendingResume(true);
    }

    private boolean shouldShowLossFocusToast() {
        boolean hasShow = hasShownFocusToast;
        boolean pauseDueToLoss = UserPrefs.isPausedByFocusLoss();
        boolean isSwitchOn = ConfigManager.getInstance().getBoolean(AppConstants.LOSS_FOCUS_TOAST_SWITCH, true);
        if (DebugLog.isDebug) {
            DebugLog.debug("LossAudioFocusManager", "shouldShowLossFocusTransientToast-hasShow: " + hasShow + ", pauseDueToLoss: " + pauseDueToLoss
                    + ", isSwitchOn: " + isSwitchOn);
        }
        // True only when the toast has not been shown, the config switch is on (default true), and
        // the pause was caused by focus loss.
        return !(hasShow || !isSwitchOn || !pauseDueToLoss);
    }

    private void showLossFocusToast() {
        String msg = ConfigManager.getInstance().getString(AppConstants.LOSS_FOCUS_TOAST_TEXT);
        // Falls back to the built-in message when the configured text is null or empty.
        ToastUtils.show(KGCommonApplication.getContext(), false, TextUtils.isEmpty(msg) ? "您的音乐被系统中断了，可手动恢复播放"
                : msg);
        hasShownFocusToast = true;
    }

}
