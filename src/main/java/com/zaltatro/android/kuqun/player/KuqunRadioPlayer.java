package com.zaltatro.android.kuqun.player;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * The kuqun radio player: plays a radio by its media id and the songs in it.
 */
public interface KuqunRadioPlayer extends KuqunMusicPlayer {
    void play(String mediaId, KuqunPlayerCallback callback);

    void stop();

    void playSong(KGMusicWrapper song, KuqunPlayerCallback callback);

    void pause();

    void resume();

    void setPlaybackSource(int playbackSource);

    void setMuted(boolean mute);

    boolean isCurrent(String radioId);

    boolean isCurrentSong(long songId);

    boolean isPaused();

    boolean isLoading();

    boolean isSuspended();

    boolean isStopped();

    String getName();

    KGMusicWrapper getCurrentSong();

    void addCallback(KuqunPlayerCallback callback);

    void removeCallback(KuqunPlayerCallback callback);

    void setData(String data, long length);
}
