package com.zaltatro.android.voicehelper;

/**
 * What a connected voice-helper device can ask of the app: the main screen hands one in
 * ({@link DeviceManager#setVoiceHelper}) and the device's commands run through it.
 */
public interface VoiceAction {

    /** Adds the playing song to the favourites, or takes it out when it is there. */
    void addCurrentToFavorites();

    void playRandomFavorite();

    void playFavoriteOrResume();

    /** Opens song recognition (listen and identify). */
    void startSongIdentify();
}
