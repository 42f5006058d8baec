package com.zaltatro.framework.musichunter.fp2013;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zaltatro.common.utils.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a recording that the song recognition saved: raw 16-bit mono PCM at the sample rate it was
 * recorded at, on a thread of its own. One recording plays at a time; the listener is told when it
 * starts, fails ("LOCAL_FILE_NO_EXIST" for a missing file) or has played to its end.
 */
public class MusicHunterPlayer {

    /** Told on the player's thread how a recording plays. */
    public interface PlayerListener {
        void onPlayStart();

        void onPlayError(String msg);

        void onPlayComplete(String filePath);
    }

    private PlayerListener listener;
    private volatile String playingPath;
    private volatile boolean playing;
    /** Counts the plays and stops, so the thread of a stopped recording ends at its next write. */
    private volatile int generation;
    private Thread playThread;
    private AudioTrack track;

    public MusicHunterPlayer(PlayerListener listener) {
        this.listener = listener;
    }

    /** Plays the PCM file at path (mono, 16 bit, sampleRate Hz) through a buffer of bufferSize bytes. */
    public synchronized void play(final String path, final int bufferSize, final int sampleRate) {
        stop();
        if (path == null || !new File(path).exists()) {
            notifyError("LOCAL_FILE_NO_EXIST");
            return;
        }
        playingPath = path;
        playing = true;
        final int current = ++generation;
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                playFile(path, Math.max(bufferSize, 2), sampleRate, current);
            }
        }, "MusicHunterPlayer");
        playThread.start();
    }

    private void playFile(String path, int bufferSize, int sampleRate, int current) {
        AudioTrack audioTrack = null;
        InputStream in = null;
        try {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            synchronized (this) {
                track = audioTrack;
            }
            in = new FileInputStream(path);
            audioTrack.play();
            if (listener != null) {
                listener.onPlayStart();
            }
            byte[] buffer = new byte[bufferSize];
            int read;
            while (current == generation && (read = in.read(buffer)) > 0) {
                audioTrack.write(buffer, 0, read);
            }
            boolean completed = current == generation;
            finishPlaying(current);
            if (completed && listener != null) {
                listener.onPlayComplete(path);
            }
        } catch (IOException | RuntimeException e) {
            DebugLog.e(e);
            if (current == generation) {
                finishPlaying(current);
                notifyError(e.getMessage());
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // the file was only read
                }
            }
            releaseTrack(audioTrack);
        }
    }

    private synchronized void finishPlaying(int current) {
        if (current == generation) {
            playing = false;
            playingPath = null;
        }
    }

    private synchronized void releaseTrack(AudioTrack audioTrack) {
        if (audioTrack == null) {
            return;
        }
        try {
            audioTrack.stop();
        } catch (IllegalStateException ignored) {
            // never started
        }
        audioTrack.release();
        if (track == audioTrack) {
            track = null;
        }
    }

    private void notifyError(String msg) {
        if (listener != null) {
            listener.onPlayError(msg);
        }
    }

    /** Stops the recording that plays, if any; the listener hears of no completion. */
    public synchronized void stop() {
        generation++;
        playing = false;
        playingPath = null;
        if (track != null) {
            try {
                track.pause();
                track.flush();
            } catch (IllegalStateException ignored) {
                // already stopped
            }
        }
    }

    /** Stops playing and lets go of the audio output. */
    public synchronized void release() {
        stop();
        playThread = null;
    }

    /** Stops playing; the listener is told nothing more. */
    public synchronized void destroy() {
        release();
        listener = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public String getPlayingPath() {
        return playingPath;
    }

    public boolean isPlayingPath(String path) {
        return path != null && path.equals(playingPath);
    }
}
