package com.zaltatro.android.audiobook.config;

import com.zaltatro.android.audiobook.AudioBookPreference;

/** The long-audio settings of the user: read in once the screen is up, so later reads wait for nothing. */
public class AudioBookPrefs {

    public static void init() {
        AudioBookPreference preference = AudioBookPreference.getInstance();
        preference.hasPlayedAudioBook();
    }
}
