package com.zaltatro.framework.service;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * What PlayerManager asks of the playback service that hosts it: broadcasting its actions
 * (com.zaltatro.android.music.playstatechanged and the rest), messages for the user, the
 * notification, audio focus, the song listeners and the state shared between processes.
 */
public interface PlayerListener {

    void updateNotificationState(int state);

    /** Sends the action to the app as a broadcast. */
    void onPlaybackBroadcast(String action);

    void showLongMessage(String message);

    void showNoRepeatLongMessage(String message);

    void requestAudioFocus();

    void resetAvatarState();

    /** True while a phone call holds the audio. */
    boolean isPhoningState();

    void onSongChanged(KGMusicWrapper wrapper);

    void onSongChanged(KGMusicWrapper wrapper, boolean isPlaying);

    void onSongStopped(KGMusicWrapper wrapper, boolean isStopped);

    boolean isNetPlayHealthy();

    void setUnhealthySpeed(boolean unhealthySpeed);

    void setChannel(Channel channel);

    int getPlayState();

    void updateKuqunPlaying(boolean isKuqunPlaying);
}
