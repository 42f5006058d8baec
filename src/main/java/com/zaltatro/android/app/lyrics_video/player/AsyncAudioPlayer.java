package com.zaltatro.android.app.lyrics_video.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.common.useraccount.utils.StateCallback;
import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;

/**
 * Plays a lyric video's audio file through a MediaPlayer that prepares in the background: start()
 * before it is prepared plays as soon as it is. The state callback hears STATE_PREPARED (2) once
 * the file is ready; the position listener hears the position (ms) on the main thread at its
 * interval while playing. setStartPosition makes the next start() begin there.
 */
public class AsyncAudioPlayer {
    private static final String TAG = "AsyncAudioPlayer";

    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_STARTED = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;
    public static final int STATE_ERROR = -1;

    /** Told the playing position in ms. */
    public interface PositionListener {
        void onProgressChanged(long position);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private String dataSource;
    private int state = STATE_IDLE;
    private boolean released;
    private boolean pendingStart;
    private int startPosition = -1;
    private StateCallback stateCallback;
    private PositionListener positionListener;
    private int positionInterval = 1000 / 60;
    private MediaPlayer.OnCompletionListener completionListener;

    private final Runnable positionTicker = new Runnable() {
        @Override
        public void run() {
            PositionListener listener = positionListener;
            if (state != STATE_STARTED || mediaPlayer == null) {
                return;
            }
            if (listener != null) {
                listener.onProgressChanged(mediaPlayer.getCurrentPosition());
            }
            mainHandler.postDelayed(this, positionInterval);
        }
    };

    public AsyncAudioPlayer() {
        mediaPlayer = newPlayer();
    }

    private MediaPlayer newPlayer() {
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setState(STATE_PREPARED);
                if (pendingStart) {
                    pendingStart = false;
                    start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(STATE_COMPLETED);
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                DebugLog.e(TAG, "onError: what=" + what + " extra=" + extra);
                setState(STATE_ERROR);
                return true;
            }
        });
        return player;
    }

    private void setState(int newState) {
        state = newState;
        if (newState != STATE_STARTED) {
            mainHandler.removeCallbacks(positionTicker);
        }
        StateCallback callback = stateCallback;
        if (callback != null) {
            callback.onCallback(newState);
        }
    }

    /** Loads the audio file and prepares it in the background. */
    public synchronized void setDataSource(String path) {
        if (released) {
            return;
        }
        dataSource = path;
        try {
            mediaPlayer.setDataSource(path);
            setState(STATE_PREPARING);
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            DebugLog.e(TAG, "setDataSource: " + e);
            setState(STATE_ERROR);
        }
    }

    public boolean hasDataSource() {
        return !TextUtils.isEmpty(dataSource);
    }

    public boolean isReleased() {
        return released;
    }

    public void setOnStateChangeListener(StateCallback callback) {
        this.stateCallback = callback;
    }

    /** The listener hears the position every intervalMs while playing. */
    public void setOnProgressChangeListener(PositionListener listener, int intervalMs) {
        this.positionListener = listener;
        this.positionInterval = Math.max(1, intervalMs);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    /** Where the next start() begins, in ms. */
    public void setStartPosition(int positionMs) {
        this.startPosition = positionMs;
    }

    public synchronized void start() {
        if (released) {
            return;
        }
        if (state == STATE_PREPARING || state == STATE_IDLE) {
            pendingStart = true;
            return;
        }
        if (state == STATE_ERROR) {
            return;
        }
        if (startPosition >= 0) {
            mediaPlayer.seekTo(startPosition);
            startPosition = -1;
        }
        mediaPlayer.start();
        setState(STATE_STARTED);
        mainHandler.removeCallbacks(positionTicker);
        mainHandler.post(positionTicker);
    }

    public synchronized void pause() {
        pendingStart = false;
        if (state == STATE_STARTED) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    public synchronized void stop() {
        pause();
    }

    public synchronized void seekTo(long positionMs) {
        if (state == STATE_PREPARED || state == STATE_STARTED || state == STATE_PAUSED
                || state == STATE_COMPLETED) {
            mediaPlayer.seekTo((int) positionMs);
        } else {
            startPosition = (int) positionMs;
        }
    }

    /** Back to no file, ready for setDataSource again. */
    public synchronized void reset() {
        if (released) {
            return;
        }
        pendingStart = false;
        mediaPlayer.reset();
        dataSource = null;
        setState(STATE_IDLE);
    }

    public synchronized void release() {
        if (released) {
            return;
        }
        released = true;
        pendingStart = false;
        mainHandler.removeCallbacks(positionTicker);
        mediaPlayer.release();
        dataSource = null;
        state = STATE_IDLE;
    }
}
