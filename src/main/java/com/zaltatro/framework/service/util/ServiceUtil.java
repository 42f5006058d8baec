package com.zaltatro.framework.service.util;

import android.media.MediaPlayer;
import android.os.RemoteException;

import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.module.ringtone.model.SimpleRingtone;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.player.base.PlayStateListener;
import com.zaltatro.common.player.base.PlaybackAskListener;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.framework.service.ipc.core.playback.control.PlayControlMember;
import com.zaltatro.framework.service.ipc.core.playback.control.PlayStateHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The playback service's ringtone player: plays one ringtone file (or a range of it) at a time on
 * its own MediaPlayer. It takes the output from the other players when it starts (PlayStateHelper)
 * and stops when another one takes it. Its states are the app's player statuses (KGPlayer.STATUS_*).
 */
public class ServiceUtil implements PlaybackAskListener {

    public static final int STATE_IDLE = KGPlayer.STATUS_IDLE;
    public static final int STATE_PREPARING = KGPlayer.STATUS_PREPARING;
    public static final int STATE_PLAYING = KGPlayer.STATUS_STARTED;
    public static final int STATE_PAUSED = KGPlayer.STATUS_PAUSED;
    public static final int STATE_COMPLETED = KGPlayer.STATUS_COMPLETED;
    public static final int STATE_ERROR = KGPlayer.STATUS_ERROR;

    private static volatile ServiceUtil instance;

    private final List<PlayStateListener> listeners = new CopyOnWriteArrayList<>();
    private final PlayControlMember member = new PlayControlMember(this) {
        @Override
        public int getId() {
            return getPlayerId();
        }
    };
    private MediaPlayer player;
    private int state = STATE_IDLE;
    private String currentPath = "";
    private long endMs;
    private float volume = 1f;
    private final android.os.Handler endHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    private SimpleRingtone ringtone;

    public static ServiceUtil getInstance() {
        if (instance == null) {
            synchronized (ServiceUtil.class) {
                if (instance == null) {
                    instance = new ServiceUtil();
                }
            }
        }
        return instance;
    }

    private ServiceUtil() {
        PlayStateHelper.register(member);
    }

    public int getPlayerId() {
        return System.identityHashCode(this);
    }

    /** Plays a ringtone preview from its local path, or else from its address. */
    public synchronized void playRingtone(SimpleRingtone ringtone) {
        String source = ringtone == null ? null
                : ringtone.getPath() != null && ringtone.getPath().length() > 0 ? ringtone.getPath() : ringtone.getUrl();
        if (source == null) {
            return;
        }
        KGFile file = new KGFile();
        file.setFilePath(source);
        playRange(file, null, 0, 0);
        this.ringtone = ringtone;
    }

    /** True when the given ringtone is the one that plays (or is being prepared). */
    public boolean isRingtonePlaying(SimpleRingtone ringtone) {
        return this.ringtone != null && this.ringtone.isSame(ringtone)
                && (state == STATE_PLAYING || state == STATE_PREPARING);
    }

    public void play(KGFile file, HashOffset offset) {
        playRange(file, offset, offset == null ? 0 : offset.getStartMs(), offset == null ? 0 : offset.getEndMs());
    }

    /** Plays the file from start (ms); with end (ms) above start, playback stops there. */
    public synchronized void playRange(KGFile file, HashOffset offset, final long start, long end) {
        stop(false);
        ringtone = null;
        if (file == null || file.getFilePath() == null) {
            return;
        }
        currentPath = file.getFilePath();
        endMs = end > start ? end : 0;
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        state = STATE_PREPARING;
        mp.setVolume(volume, volume);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                if (p != player) {
                    return;
                }
                notifyListeners(0, 0, 0);
                if (start > 0) {
                    p.seekTo((int) start);
                }
                start();
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                if (p == player) {
                    state = STATE_COMPLETED;
                    notifyListeners(3, 0, 0);
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                if (p == player) {
                    state = STATE_ERROR;
                    notifyListeners(4, what, extra);
                }
                return true;
            }
        });
        try {
            mp.setDataSource(currentPath);
            mp.prepareAsync();
        } catch (Exception e) {
            state = STATE_ERROR;
            notifyListeners(4, 1, 0);
        }
    }

    private void start() {
        MediaPlayer mp = player;
        if (mp == null) {
            return;
        }
        PlayStateHelper.acquire(member);
        mp.start();
        state = STATE_PLAYING;
        notifyListeners(1, 0, 0);
        if (endMs > 0) {
            final MediaPlayer playing = mp;
            long left = endMs - mp.getCurrentPosition();
            endHandler.removeCallbacksAndMessages(null);
            endHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (playing == player && state == STATE_PLAYING) {
                        stop(true);
                    }
                }
            }, Math.max(0, left));
        }
    }

    public synchronized void pause() {
        if (player != null && state == STATE_PLAYING) {
            player.pause();
            state = STATE_PAUSED;
            notifyListeners(2, 0, 0);
        }
    }

    public synchronized void resume() {
        if (player != null && (state == STATE_PAUSED || state == STATE_COMPLETED)) {
            start();
        }
    }

    /** Plays again what was paused (the notification's toggle). */
    public void play() {
        resume();
    }

    @Override
    public void askStop() {
        pause();
    }

    @Override
    public void askPauseVolume() {
        if (player != null) {
            player.setVolume(volume / 5, volume / 5);
        }
    }

    @Override
    public void askResumeVolume() {
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    /** Stops and frees the player; with notify, the listeners are told (onStop). */
    public synchronized void stop(boolean notify) {
        MediaPlayer mp = player;
        player = null;
        if (mp != null) {
            try {
                mp.stop();
            } catch (IllegalStateException e) {
                // never started
            }
            mp.release();
        }
        boolean wasActive = state != STATE_IDLE;
        state = STATE_IDLE;
        if (notify && wasActive) {
            notifyListeners(5, 0, 0);
        }
    }

    public void release() {
        stop(true);
        currentPath = "";
    }

    public void reset() {
        stop(false);
        currentPath = "";
    }

    public synchronized void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public int getPlayState() {
        return state;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public void addListener(PlayStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayStateListener listener) {
        listeners.remove(listener);
    }

    // event: 0 prepared, 1 play, 2 pause, 3 completion, 4 error, 5 stop
    private void notifyListeners(int event, int what, int extra) {
        for (PlayStateListener l : listeners) {
            try {
                switch (event) {
                    case 0: l.onPrepared(); break;
                    case 1: l.onPlay(); break;
                    case 2: l.onPause(); break;
                    case 3: l.onCompletion(); break;
                    case 4: l.onError(what, extra); break;
                    default: l.onStop(); break;
                }
            } catch (RemoteException e) {
                listeners.remove(l);
            }
        }
    }
}
