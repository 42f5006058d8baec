/*
 * Gives feedback when a gift message arrives. It can play the default notification sound and
 * vibrate for 500 ms, each according to the user's audio-effect preferences. It then shows the
 * gift popup through GiftPopupManager, but only when a callback is supplied. playFeedback reads
 * both preference flags on each call and hands them to dispatchFeedback.
 */
package com.zaltatro.android.app.minigame.utils;

import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.zaltatro.android.app.minigame.gift.data.GiftMessage;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DebugLog;

public class GiftFeedbackHelper {

    private static GiftFeedbackHelper instance;

    public static GiftFeedbackHelper getInstance() {
        if (instance == null) {
            synchronized (GiftFeedbackHelper.class) {
                if (instance == null) {
                    instance = new GiftFeedbackHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Preferences are read on every call, so a toggled setting applies to the next gift.
     */
    public void playFeedback(GiftMessage giftBean, final Activity context, GiftPopupManager.Callback callback) {
        dispatchFeedback(context,
                giftBean,
                AudioEffectPreferences.getInstance().isSoundEnabled(),
                AudioEffectPreferences.getInstance().isVibrationEnabled(),
                callback);
    }

    /**
     * Always returns true; playFeedback ignores the result.
     */
    private boolean dispatchFeedback(Activity context, GiftMessage giftBean, boolean needPlayRing, boolean needVibrate,
                                     GiftPopupManager.Callback callback) {
        if (needPlayRing) {
            playRingtone(context);
        }
        if (needVibrate) {
            vibrate2(context, 500);
        }
        // Without a callback no popup is shown, though sound and vibration still happen.
        if (callback != null) {
            GiftPopupManager.getInstance().show(context, giftBean, callback);
        }
        return true;
    }

    /**
     * 震动
     */
    private void vibrate2(Context context, long milliseconds) {
        // The duration comes from the caller; dispatchFeedback always passes 500 ms.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    private void playRingtone(Context context) {
        try {
            // Uses the user's default notification sound. Any exception, such as getRingtone
            // returning null, is caught and logged, so vibration and the popup still follow.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(context, notification);
            ringtone.play();
        } catch (Exception e) {
            DebugLog.printStackTrace(e);
        }
    }
}
