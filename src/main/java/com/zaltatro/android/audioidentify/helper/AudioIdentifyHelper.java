package com.zaltatro.android.audioidentify.helper;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Keeps the app's own music out of the microphone while a song is being identified: the music is
 * paused when the identify page is about to open ({@link #prepare()}) and plays on when the
 * identification stops or the page or screen goes ({@link #stop()}, {@link #release()}), if it was
 * this helper that paused it.
 */
public class AudioIdentifyHelper {

    private static final AudioIdentifyHelper INSTANCE = new AudioIdentifyHelper();

    private static boolean pausedForIdentify;

    public static AudioIdentifyHelper getInstance() {
        return INSTANCE;
    }

    private AudioIdentifyHelper() {
    }

    public static synchronized void prepare() {
        if (PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.pause();
            pausedForIdentify = true;
        }
    }

    /** The identification stopped: the music paused for it plays on. */
    public synchronized void stop() {
        resumeIfPaused();
    }

    public static synchronized void release() {
        resumeIfPaused();
    }

    private static void resumeIfPaused() {
        if (pausedForIdentify) {
            pausedForIdentify = false;
            if (!PlaybackServiceUtil.isPlaying()) {
                PlaybackServiceUtil.play();
            }
        }
    }
}
