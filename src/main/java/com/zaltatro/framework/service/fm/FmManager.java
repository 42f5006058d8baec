package com.zaltatro.framework.service.fm;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;

import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.player.base.PlayStateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The playback service's FM player: streams one channel of a list of radio channels
 * (RadioEntry.getUrl) on its own MediaPlayer, beside the song queue's player. next/prev move
 * through the list and wrap around; in MODE_REPEAT_ONE a channel that ends starts again, otherwise
 * the next one plays.
 */
public class FmManager {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_ERROR = 4;

    public static final int MODE_IN_ORDER = 0;
    public static final int MODE_REPEAT_ONE = 1;

    private static volatile FmManager instance;

    private final List<RadioEntry> entries = new ArrayList<>();
    private final List<FmPlayerCallback> callbacks = new CopyOnWriteArrayList<>();
    private final List<PlayStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> namedIndexes = new HashMap<>();
    private final List<Long> liked = new ArrayList<>();
    private MediaPlayer player;
    private int index = -1;
    private int state = STATE_IDLE;
    private int mode = MODE_IN_ORDER;
    private float rate = 1f;
    private float volume = 1f;
    private Bundle extras = new Bundle();
    // listened time of the channels played before the current one, and when the current one started
    private long listenedMs;
    private long playStartedAt;

    public static FmManager getInstance() {
        if (instance == null) {
            synchronized (FmManager.class) {
                if (instance == null) {
                    instance = new FmManager();
                }
            }
        }
        return instance;
    }

    public int getPlayerId() {
        return System.identityHashCode(this);
    }

    public void addFmListener(FmPlayerCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void addListener(PlayStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayStateListener listener) {
        listeners.remove(listener);
    }

    /** Takes the channel list and plays the channel at index. */
    public synchronized void setEntries(RadioEntry[] list, int index) {
        entries.clear();
        if (list != null) {
            for (RadioEntry e : list) {
                if (e != null) {
                    entries.add(e);
                }
            }
        }
        setIndex(index);
    }

    public synchronized List<RadioEntry> getEntries() {
        return new ArrayList<>(entries);
    }

    public synchronized RadioEntry getCurrent() {
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    public synchronized int getCount() {
        return entries.size();
    }

    /** Plays the channel at index; an index outside the list stops the player. */
    public synchronized void setIndex(int index) {
        if (index < 0 || index >= entries.size()) {
            stopPlayer();
            this.index = -1;
            return;
        }
        this.index = index;
        open(entries.get(index));
    }

    /** Remembers the channel chosen in the list named key, and plays it. */
    public synchronized void setNamedIndex(String key, int index) {
        namedIndexes.put(key, index);
        setIndex(index);
    }

    public synchronized void setMode(int mode) {
        this.mode = mode;
    }

    public synchronized void setExtras(Bundle bundle) {
        extras = bundle == null ? new Bundle() : new Bundle(bundle);
    }

    public synchronized void next() {
        if (!entries.isEmpty()) {
            setIndex((index + 1) % entries.size());
        }
    }

    public synchronized void prev() {
        if (!entries.isEmpty()) {
            setIndex((index - 1 + entries.size()) % entries.size());
        }
    }

    /** Leaves the channel that plays for the next one. */
    public void skip() {
        next();
    }

    /** Marks the channel that plays as liked. */
    public synchronized void like() {
        RadioEntry current = getCurrent();
        if (current != null && !liked.contains(current.getChannelId())) {
            liked.add(current.getChannelId());
        }
    }

    public synchronized boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    /** True while a channel is opened (preparing, playing or paused): the FM player is the one in use. */
    public synchronized boolean isInUse() {
        return state != STATE_IDLE && state != STATE_ERROR;
    }

    public synchronized boolean isBuffering() {
        return state == STATE_PREPARING;
    }

    public synchronized int getIndex() {
        return index;
    }

    /** Stops the channel that plays; play() opens it again. */
    public synchronized void stop() {
        stopPlayer();
    }

    public synchronized void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    /** True once the current channel is prepared (playing or paused). */
    public synchronized boolean isLoaded() {
        return player != null && (state == STATE_PLAYING || state == STATE_PAUSED);
    }

    public synchronized long getPosition() {
        return isLoaded() ? player.getCurrentPosition() : 0;
    }

    public synchronized long getDuration() {
        return isLoaded() ? Math.max(0, player.getDuration()) : 0;
    }

    /** How long the FM player has played in all, the current channel included (ms). */
    public synchronized long getTime() {
        return listenedMs + (state == STATE_PLAYING ? SystemClock.elapsedRealtime() - playStartedAt : 0);
    }

    public synchronized void seekTo(int position) {
        if (isLoaded()) {
            player.seekTo(position);
        }
    }

    public synchronized void setRate(float rate) {
        this.rate = rate;
        if (isLoaded() && Build.VERSION.SDK_INT >= 23) {
            boolean paused = state == STATE_PAUSED;
            player.setPlaybackParams(new PlaybackParams().setSpeed(rate));
            if (paused) {
                player.pause();
            }
        }
    }

    public synchronized void pause() {
        if (state == STATE_PLAYING) {
            countListened();
            player.pause();
            setState(STATE_PAUSED);
            tell(2, 0, 0);
        }
    }

    public synchronized void play() {
        if (state == STATE_PAUSED) {
            start();
        } else if (state == STATE_IDLE && getCurrent() != null) {
            open(getCurrent());
        }
    }

    /** Stops and forgets the channel list. */
    public synchronized void clear() {
        stopPlayer();
        entries.clear();
        index = -1;
    }

    public synchronized void destroy() {
        clear();
        callbacks.clear();
        listeners.clear();
    }

    private void open(RadioEntry entry) {
        stopPlayer();
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        setState(STATE_PREPARING);
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer p) {
                synchronized (FmManager.this) {
                    if (p != player) {
                        return;
                    }
                    tell(0, 0, 0);
                    p.setVolume(volume, volume);
                    if (rate != 1f && Build.VERSION.SDK_INT >= 23) {
                        p.setPlaybackParams(new PlaybackParams().setSpeed(rate));
                    }
                    start();
                }
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                synchronized (FmManager.this) {
                    if (p != player) {
                        return;
                    }
                    countListened();
                    playStartedAt = SystemClock.elapsedRealtime();
                    tell(3, 0, 0);
                    if (mode == MODE_REPEAT_ONE) {
                        setIndex(index);
                    } else {
                        next();
                    }
                }
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                synchronized (FmManager.this) {
                    if (p == player) {
                        countListened();
                        setState(STATE_ERROR);
                        tell(4, what, extra);
                    }
                }
                return true;
            }
        });
        try {
            mp.setDataSource(entry.getUrl());
            mp.prepareAsync();
        } catch (Exception e) {
            setState(STATE_ERROR);
            tell(4, 1, 0);
        }
    }

    private void start() {
        player.start();
        playStartedAt = SystemClock.elapsedRealtime();
        setState(STATE_PLAYING);
        tell(1, 0, 0);
    }

    private void countListened() {
        if (state == STATE_PLAYING) {
            listenedMs += SystemClock.elapsedRealtime() - playStartedAt;
        }
    }

    private void stopPlayer() {
        MediaPlayer mp = player;
        player = null;
        if (mp != null) {
            countListened();
            mp.release();
            tell(5, 0, 0);
        }
        setState(STATE_IDLE);
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        for (FmPlayerCallback c : callbacks) {
            c.onFmStateChanged(newState);
        }
    }

    // event: 0 prepared, 1 play, 2 pause, 3 completion, 4 error, 5 stop
    private void tell(int event, int what, int extra) {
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
