package com.zaltatro.framework.service;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.common.player.base.PlayStateListener;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * The playback service's second player, beside the queue's: it plays one short source (a chat
 * voice message, a sound of a page, a song's preview) at once when it is set, and hands its
 * events to the one PlayStateListener a screen sets. Its status is KGPlayer's (STATUS_*).
 */
public class KGSecondPlayer implements KGPlayer.EventListener {

    private final Context context;
    private KGPlayer player;
    private PlayStateListener listener;
    private String path;
    private float volume = 1f;

    public KGSecondPlayer(Context context) {
        this.context = context;
    }

    public void setListener(PlayStateListener listener) {
        this.listener = listener;
    }

    /** Plays the song's local file, else its address. */
    public void setSource(KGMusicWrapper wrapper) {
        if (wrapper == null) {
            return;
        }
        String source = wrapper.getFilePath();
        if (TextUtils.isEmpty(source)) {
            source = wrapper.getUrl();
        }
        setDataSource(source);
    }

    /** Plays path (a file or an http address) from its start, ending what played before. */
    public void setDataSource(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        stop();
        this.path = path;
        if (player == null) {
            player = KGPlayer.createPlayer(context);
            player.setEventListener(this);
        }
        player.setVolume(volume);
        player.setDataSource(path);
        player.prepareAsync();
    }

    /** Whether the source is an AMR voice message: the main player is ducked lower under it. */
    public boolean isAmr() {
        return path != null && path.toLowerCase().endsWith(".amr");
    }

    public void start() {
        if (player != null) {
            player.start();
            if (player.isPlaying()) {
                tell(Event.PLAY, 0, 0);
            }
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            tell(Event.PAUSE, 0, 0);
        }
    }

    public void stop() {
        if (player != null && player.getStatus() != KGPlayer.STATUS_IDLE
                && player.getStatus() != KGPlayer.STATUS_STOPPED) {
            player.stop();
            tell(Event.STOP, 0, 0);
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume);
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** Whether a source is on its way to play or playing: preparing, buffering or started. */
    public boolean isActive() {
        int status = getStatus();
        return status == KGPlayer.STATUS_PREPARING || status == KGPlayer.STATUS_BUFFERING
                || status == KGPlayer.STATUS_STARTED;
    }

    public int getStatus() {
        return player == null ? KGPlayer.STATUS_IDLE : player.getStatus();
    }

    /** The source it holds (set and not stopped), else null. */
    public String getPath() {
        int status = getStatus();
        return status == KGPlayer.STATUS_IDLE || status == KGPlayer.STATUS_STOPPED ? null : path;
    }

    @Override
    public void onPrepared(KGPlayer p) {
        tell(Event.PREPARED, 0, 0);
        start();
    }

    @Override
    public void onCompletion(KGPlayer p) {
        tell(Event.COMPLETION, 0, 0);
    }

    @Override
    public void onError(KGPlayer p, int what, int extra) {
        tell(Event.ERROR, what, extra);
    }

    @Override
    public void onSeekComplete(KGPlayer p) {
        tell(Event.SEEK, 0, 0);
    }

    @Override
    public void onProgress(KGPlayer p, int percent) {
        tell(Event.BUFFERING, percent, 0);
    }

    @Override
    public void onInfo(KGPlayer p, int what, int extra) {
        if (what != KGPlayer.INFO_STATUS_CHANGED) {
            tell(Event.INFO, what, extra);
        }
    }

    @Override
    public void onInfoString(KGPlayer p, int what, int extra, String data) {
    }

    @Override
    public void onInfoData(KGPlayer p, int what, int extra, byte[] datas) {
    }

    @Override
    public void onVideoSizeChanged(KGPlayer p, int width, int height) {
    }

    private enum Event { PREPARED, PLAY, PAUSE, STOP, COMPLETION, ERROR, SEEK, BUFFERING, INFO }

    private void tell(Event event, int what, int extra) {
        PlayStateListener l = listener;
        if (l == null) {
            return;
        }
        try {
            switch (event) {
                case PREPARED: l.onPrepared(); break;
                case PLAY: l.onPlay(); break;
                case PAUSE: l.onPause(); break;
                case STOP: l.onStop(); break;
                case COMPLETION: l.onCompletion(); break;
                case ERROR: l.onError(what, extra); break;
                case SEEK: l.onSeekComplete(); break;
                case BUFFERING: l.onBufferingUpdate(what); break;
                default: l.onInfo(what, extra); break;
            }
        } catch (RemoteException e) {
            // the listener's process is gone
            listener = null;
        }
    }
}
