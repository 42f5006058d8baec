package com.zaltatro.common.business.mode;

import android.content.Context;
import android.media.AudioManager;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * The car mode of playback: the lyric of the playing song goes to a car's display over Bluetooth
 * (the "CAR_LYRIC" setting), so that at screen off the lock screen gives way to the remote
 * client's lyric.
 */
public class BusinessMode {

    /** Whether car lyrics are switched on in the settings. */
    public static boolean isOn() {
        return AudioEffectPreferences.getInstance().isCarLyric();
    }

    /**
     * Whether car lyrics are held back for now: during a phone call the car's display shows the
     * call.
     */
    public static boolean isSuppressed() {
        AudioManager audio = (AudioManager) KGCommonApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        int mode = audio == null ? AudioManager.MODE_NORMAL : audio.getMode();
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }

    /** Whether the device itself runs in its car mode, which sends the lyric whatever the setting. */
    public static boolean isForced() {
        return DisplayUtils.isCarMode(KGCommonApplication.getContext());
    }
}
