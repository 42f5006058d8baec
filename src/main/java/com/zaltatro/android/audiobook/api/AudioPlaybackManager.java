package com.zaltatro.android.audiobook.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * What the long-audio lists show as playing: the current track and whether it plays. While a
 * list page is attached, the values are kept from the player's play-state and track broadcasts,
 * so that each row reads them without asking the player; with no page attached they are read from
 * the player on each call.
 */
public class AudioPlaybackManager {

    private static final String ACTION_PLAY_STATE_CHANGED = "com.zaltatro.android.music.playstatechanged";
    private static final String ACTION_META_CHANGED = "com.zaltatro.android.music.metachanged";

    private static final AudioPlaybackManager INSTANCE = new AudioPlaybackManager();

    private int attachedPages;
    private KGMusicWrapper currentMusic;
    private boolean playing;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    public static AudioPlaybackManager getInstance() {
        return INSTANCE;
    }

    /** A list page shows; the first one starts keeping the values. */
    public synchronized void attach() {
        attachedPages++;
        if (attachedPages == 1) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_PLAY_STATE_CHANGED);
            filter.addAction(ACTION_META_CHANGED);
            BroadcastHelper.registerReceiver(receiver, filter);
            refresh();
        }
    }

    /** A list page went away; after the last one the values are read from the player again. */
    public synchronized void detach() {
        if (attachedPages == 0) {
            return;
        }
        attachedPages--;
        if (attachedPages == 0) {
            BroadcastHelper.unregisterReceiver(receiver);
        }
    }

    /** Reads the current track and play state from the player again (the playing bar's button changed). */
    public synchronized void refresh() {
        currentMusic = PlaybackServiceUtil.getCurKGMusicWrapper();
        playing = PlaybackServiceUtil.isPlaying();
    }

    public synchronized KGMusicWrapper getCurrentMusic() {
        return attachedPages > 0 ? currentMusic : PlaybackServiceUtil.getCurKGMusicWrapper();
    }

    public synchronized boolean isPlaying() {
        return attachedPages > 0 ? playing : PlaybackServiceUtil.isPlaying();
    }
}
