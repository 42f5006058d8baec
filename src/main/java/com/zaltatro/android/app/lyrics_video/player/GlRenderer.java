package com.zaltatro.android.app.lyrics_video.player;

import android.os.Message;

import com.zaltatro.android.app.lyrics_video.control.PlaybackController;
import com.zaltatro.android.app.lyrics_video.playback.LyricsPlaybackController;
import com.zaltatro.android.splash.commission.encode.PlaybackHandler;

import java.util.concurrent.CountDownLatch;

/**
 * The album square's preview renderer: the preview loop of PlaybackHandler, set up by the names
 * the album square's controller uses, that also tells its listener when it is prepared.
 */
public class GlRenderer extends PlaybackHandler {
    private static final int MSG_PREPARED = 12;
    private LyricsSource lyricsSource;
    private volatile LyricsPlaybackController.PlaybackListener playbackListener;

    /** Whether the frames are drawn in high quality, with the audio's own timing. */
    public void setAudioEnabled(boolean enabled) {
        setHighQuality(enabled);
    }

    public void setAudioSource(AudioSource source) {
        setPlayer(source);
    }

    public void setLyricsSource(LyricsSource source) {
        this.lyricsSource = source;
        setSource(source);
    }

    public void setPlaybackListener(final LyricsPlaybackController.PlaybackListener listener) {
        this.playbackListener = listener;
        setCallback(listener == null ? null : new PlaybackController.PlaybackListener() {
            @Override
            public void onDataDecoded(int dataType, long pts, long duration) {
                listener.onDataDecoded(dataType, pts, duration);
            }

            @Override
            public void onDecoderStateChanged(int state) {
            }
        });
    }

    /** Sets up GL on the surface; the surface, source and size are to be set first. */
    public void prepare() {
        initGlEnvironment();
    }

    /** Counts the latch down once the messages before it, the GL setup among them, have run, and tells the listener. */
    public void setPreparedLatch(CountDownLatch latch) {
        handler.sendMessage(handler.obtainMessage(MSG_PREPARED, latch));
    }

    public void start() {
        resume();
    }

    public void stop() {
        pause();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_PREPARED) {
            ((CountDownLatch) msg.obj).countDown();
            LyricsPlaybackController.PlaybackListener listener = playbackListener;
            if (listener != null) {
                listener.onPrepared(lyricsSource == null ? 0 : (int) lyricsSource.getDuration());
            }
            return true;
        }
        return super.handleMessage(msg);
    }
}
