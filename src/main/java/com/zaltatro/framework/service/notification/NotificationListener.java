package com.zaltatro.framework.service.notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.framework.service.PlayerManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.helper.PlaybackListener;

/**
 * Hands the main player's song changes to the notification (NotificationController) on the
 * service's background looper, and keeps the radio channel and its tracks that the player plays
 * from. The notification's state is 1 playing, 0 paused and -1 stopped.
 */
public class NotificationListener extends PlaybackListener {

    private final Context context;
    private final Handler handler;
    private volatile Channel channel;
    private volatile KGMusicWrapper[] tracks = new KGMusicWrapper[0];
    private volatile int shownState = Integer.MIN_VALUE;

    public NotificationListener(Context context, Looper looper) {
        this.context = context;
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** Song events of every play type but the silent one (0, nothing loaded) reach the notification. */
    public boolean isEnabled(int playType) {
        return playType != 0;
    }

    public void onSongChanged(PlayerManager playerManager, KGMusicWrapper wrapper) {
        onSongChanged(playerManager, wrapper, playerManager != null && playerManager.isPlaying());
    }

    public void onSongChanged(PlayerManager playerManager, KGMusicWrapper wrapper, boolean isPlaying) {
        post(isPlaying ? 1 : 0);
    }

    public void onSongStopped(PlayerManager playerManager, KGMusicWrapper wrapper, boolean isStopped) {
        post(isStopped ? -1 : 0);
    }

    @Override
    public boolean needReload(int playerState) {
        return stateOf(playerState) != shownState;
    }

    @Override
    public void reload(PlayerManager playerManager, KGMusicWrapper current, boolean isPlaying) {
        post(current == null ? -1 : (isPlaying || (playerManager != null && playerManager.isPlaying())) ? 1 : 0);
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setTracks(KGMusicWrapper[] tracks) {
        this.tracks = tracks != null ? tracks : new KGMusicWrapper[0];
    }

    public KGMusicWrapper[] getTracks() {
        return tracks;
    }

    /** Started maps to the notification's 1; prepared, buffering and paused to 0; the rest to -1. */
    private static int stateOf(int playerState) {
        if (playerState == KGPlayer.STATUS_STARTED) {
            return 1;
        }
        return playerState >= KGPlayer.STATUS_PREPARED && playerState <= KGPlayer.STATUS_PAUSED ? 0 : -1;
    }

    private void post(final int state) {
        shownState = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                NotificationController.getInstance().updateNotification(1, state);
            }
        });
    }
}
