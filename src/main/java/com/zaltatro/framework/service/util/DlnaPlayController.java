package com.zaltatro.framework.service.util;

/** The controls of a DLNA renderer that plays the queue's song (see MusicPlayerCore). */
public interface DlnaPlayController {
    void play(String url, boolean autoStart, long startMs);

    void pause();

    void stop();

    void seekTo(int position);

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();
}
