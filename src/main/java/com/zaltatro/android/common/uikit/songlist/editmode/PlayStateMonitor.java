/*
 * Watches six broadcast actions through a receiver registered in the constructor and turns each
 * one into a callback on every registered PlayStateListener. It also caches which song is current
 * and whether it is playing. Play-state and meta-change broadcasts go through refreshPlayState,
 * which compares the playback service's current song with that cache and fires either a
 * cloud-change or a play-status callback. The receiver stays registered until unregister is
 * called, so an owner must call it when it is done.
 */
package com.zaltatro.android.common.uikit.songlist.editmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.entity.FileFavKey;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;

public class PlayStateMonitor {
    private String tag = PlayStateMonitor.class.getSimpleName();
    private FileFavKey curPlayingMusicInfo;
    private boolean curIsPlaying;
    /**
     * The switch only maps an action to a type code and the if chain dispatches on it; two cloud
     * actions share notifyCloudChanged and two playback actions share refreshPlayState.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DebugLog.isDebug) {
                DebugLog.debug(tag, "BroadcastReceiver action: " + action);
            }
            // Any action that matches no case keeps -1, so no callback fires.
            int type = -1;
            switch (action) {
                case "action.com.kugou.android.skin.changed":
                    type = 0;
                    break;
                case "local_broadcasr_action":
                    type = 1;
                    break;
                case "android.intent.action.cloudmusic.success":
                    type = 2;
                    break;
                case "com.zaltatro.android.cloud_music_delete_success":
                    type = 3;
                    break;
                case "com.zaltatro.android.music.playstatechanged":
                    type = 4;
                    break;
                case "com.zaltatro.android.music.metachanged":
                    type = 5;
                    break;
            }
            if (type == 0) {
                notifySkinChanged();
            } else if (type == 1) {
                notifyLocalChanged();
            } else if (type == 2 || type == 3) {
                notifyCloudChanged();
            } else if (type == 4 || type == 5) {
                refreshPlayState();
            }
        }
    };

    private ArrayList<PlayStateListener> listeners = new ArrayList<>();

    /**
     * Field initializers run before this body, so listeners already exists; it is still empty
     * here, so the seeding refresh notifies nobody.
     */
    public PlayStateMonitor() {
        refreshPlayState();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.com.kugou.android.skin.changed");
        filter.addAction("local_broadcasr_action");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("com.zaltatro.android.cloud_music_delete_success");
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        filter.addAction("com.zaltatro.android.music.metachanged");

        BroadcastHelper.registerReceiver(receiver, filter);
    }

    public void unregister() {
        BroadcastHelper.unregisterReceiver(receiver);
    }

    /**
     * Three outcomes: no song or an empty hash clears the cache and fires onCloudChanged, even if
     * it was already clear; the same song fires onPlayStatusChanged only when the playing flag
     * differs; a new song replaces the cache and fires onCloudChanged but not onPlayStatusChanged.
     * Example: song A is cached as paused and a play-state broadcast arrives with A playing, which
     * gives onPlayStatusChanged; a later switch to song B gives onCloudChanged.
     */
    private void refreshPlayState() {
        KGMusicWrapper queue = PlaybackServiceUtil.getCurrentPlayingWrapper(true);
        if (queue == null || TextUtils.isEmpty(queue.getSongHash())) {
            setCurPlayingMusicInfo(null);
            setCurIsPlaying(false);
            notifyCloudChanged();
        } else {
            FileFavKey info = new FileFavKey(queue.getSongId(), queue.getSongHash());
            if (info.equals(curPlayingMusicInfo)) {
                if (PlaybackServiceUtil.isPlaying() != curIsPlaying) {
                    setCurIsPlaying(PlaybackServiceUtil.isPlaying());
                    notifyPlayStatusChanged();
                }
            } else {
                setCurPlayingMusicInfo(info);
                setCurIsPlaying(PlaybackServiceUtil.isPlaying());
                notifyCloudChanged();
            }
        }
    }

    public FileFavKey getCurPlayingMusicInfo() {
        return curPlayingMusicInfo;
    }

    /**
     * Public setters change the cache without notifying, so the next refresh compares against
     * whatever was set here.
     */
    public void setCurPlayingMusicInfo(FileFavKey curPlayingMusicInfo) {
        if (DebugLog.isDebug) {
            DebugLog.debug(tag, "setCurPlayingMusicInfo curPlayingMusicInfo: " + curPlayingMusicInfo);
        }
        this.curPlayingMusicInfo = curPlayingMusicInfo;
    }

    public boolean isCurIsPlaying() {
        return curIsPlaying;
    }

    public void setCurIsPlaying(boolean curIsPlaying) {
        if (DebugLog.isDebug) {
            DebugLog.debug(tag, "setCurIsPlaying curIsPlaying: " + curIsPlaying);
        }
        this.curIsPlaying = curIsPlaying;
    }

    /**
     * contains uses equals, so registering the same listener twice keeps one entry and it is
     * called once per event.
     */
    public void addListener(PlayStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Each notify method iterates the ArrayList with for-each, so a callback must not add or
     * remove listeners during the loop, or the iterator throws ConcurrentModificationException.
     */
    private void notifySkinChanged() {
        for (PlayStateListener listener : listeners) {
            listener.onSkinChanged();
        }
    }

    private void notifyLocalChanged() {
        for (PlayStateListener listener : listeners) {
            listener.onLocalChanged();
        }
    }

    private void notifyCloudChanged() {
        for (PlayStateListener listener : listeners) {
            listener.onCloudChanged();
        }
    }

    private void notifyPlayStatusChanged() {
        for (PlayStateListener listener : listeners) {
            listener.onPlayStatusChanged();
        }
    }

    public interface PlayStateListener {
        /*
         * 换肤
         */
        void onSkinChanged();

        /**
         * Fired only for the local broadcast action.
         */
        void onLocalChanged();

        /*
         * 在线歌曲收藏或者取消收藏
         */
        void onCloudChanged();

        /*
         * 切歌或者播放暂停
         */
        void onPlayStatusChanged();
    }
}
