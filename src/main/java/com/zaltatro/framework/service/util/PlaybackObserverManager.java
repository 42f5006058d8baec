package com.zaltatro.framework.service.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The playback listeners of the UI process. While one is registered it listens to the service's
 * play-state and song broadcasts and hands each listener the player's state.
 */
public class PlaybackObserverManager {

    private static final PlaybackObserverManager INSTANCE = new PlaybackObserverManager();

    private final List<PlaybackListener> observers = new ArrayList<>();
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dispatch();
        }
    };

    public static PlaybackObserverManager getInstance() {
        return INSTANCE;
    }

    /** A listener already added is not added twice. */
    public synchronized void addObserver(PlaybackListener observer) {
        if (observer == null || observers.contains(observer)) {
            return;
        }
        observers.add(observer);
        if (!registered) {
            IntentFilter filter = new IntentFilter("com.zaltatro.android.music.playstatechanged");
            filter.addAction("com.zaltatro.android.music.metachanged");
            BroadcastHelper.registerReceiver(receiver, filter);
            registered = true;
        }
    }

    public synchronized void removeObserver(PlaybackListener observer) {
        observers.remove(observer);
        if (observers.isEmpty() && registered) {
            BroadcastHelper.unregisterReceiver(receiver);
            registered = false;
        }
    }

    void dispatch() {
        boolean playing = PlaybackServiceUtil.isPlaying();
        KGMusicWrapper current = PlaybackServiceUtil.getCurKGMusicWrapper();
        List<PlaybackListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(observers);
        }
        for (PlaybackListener observer : copy) {
            observer.onStateChanged(playing, current);
        }
    }
}
