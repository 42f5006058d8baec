/*
 * Wraps a single MediaPlayer for the object's lifetime, playing one segment file at a time. Start,
 * completion, error and pause are forwarded to one PlayStateListener. playSegment prepares
 * synchronously, so it blocks its calling thread until the file is ready; VoiceConsumer calls it
 * from its handler thread.
 */
package com.zaltatro.android.netmusic.webreader;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;

/**
 * 语音播放管理类
 */
public class VoicePlayManager {

    private MediaPlayer player;
    private VoicePlayManager.PlayStateListener listener;

    public VoicePlayManager() {
        this.player = new MediaPlayer();
    }

    public void playSegment(VoiceSegment segment) {
        try {
            // Resetting returns the player to the idle state from any earlier state, so a new data
            // source can be set.
            player.reset();
            player.setDataSource(segment.getPath());
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                    if (DebugLog.DEBUG) {
                        DebugLog.d("WebReaderPlayManager", "webReader play end");
                    }

                    if (listener != null) {
                        listener.onPlayComplete();
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {

                    if (DebugLog.DEBUG) {
                        DebugLog.d("WebReaderPlayManager", "webReader play error");
                    }

                    if (listener != null) {
                        listener.onPlayError();
                    }

                    // Returning false makes MediaPlayer also call the completion listener after an
                    // error, so the listener hears onPlayError and then onPlayComplete.
                    return false;
                }
            });
            // prepare() is synchronous; start() is valid only after it returns.
            player.prepare();
            player.start();

            if (DebugLog.DEBUG) {
                DebugLog.d("WebReaderPlayManager", "webReader play start");
            }

            if (listener != null) {
                listener.onPlayStart();
            }
        } catch (IOException e) {
            e.printStackTrace();

            if (DebugLog.DEBUG) {
                DebugLog.d("WebReaderPlayManager", "webReader play exception " + e.getMessage());
            }

            if (listener != null) {
                listener.onPlayError();
            }
        }
    }

    public void setListener(VoicePlayManager.PlayStateListener l) {
        this.listener = l;
    }

    /**
     * Only acts when not playing, and reports onPlayStart again on each resume.
     */
    public void resume() {
        if (!player.isPlaying()) {
            player.start();

            if (listener != null) {
                listener.onPlayStart();
            }
        }
    }

    /**
     * Sends no pause event when nothing is playing.
     */
    public void pause() {
        if (player.isPlaying()) {
            player.pause();

            if (listener != null) {
                listener.onPlayPause();
            }
        }
    }

    public void stop() {
        player.stop();
    }

    /**
     * After release the MediaPlayer cannot be used again, so this object must not play further
     * segments.
     */
    public void release() {
        player.stop();
        player.release();
    }

    public interface PlayStateListener {
        void onPlayStart();

        void onPlayComplete();

        void onPlayError();

        void onPlayPause();
    }
}
