package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.common.player.manager.Initiator;

import java.util.List;

/**
 * A favourite action that CloudMusicUtil held back because it needed a login; the login-success
 * broadcast replays it once. The type says which call made it: 0 playMusicList, 1
 * addMusicsToPlaylist, 2 favoriteAllMusics.
 */
public class PendingFavoriteTask {
    private final Initiator initiator;
    private final List<? extends KGMusic> musics;
    private Playlist playlist;
    private final CloudMusicModel model;
    private final MusicFeesListener listener;
    private final boolean showMsg;
    private final int type;
    private boolean executed;

    public PendingFavoriteTask(Initiator initiator, List<? extends KGMusic> musics, Playlist playlist,
                               CloudMusicModel model, int type) {
        this(initiator, musics, playlist, model, null, false, type);
    }

    public PendingFavoriteTask(Initiator initiator, List<? extends KGMusic> musics, Playlist playlist,
                               CloudMusicModel model, MusicFeesListener listener, boolean showMsg, int type) {
        this.initiator = initiator;
        this.musics = musics;
        this.playlist = playlist;
        this.model = model;
        this.listener = listener;
        this.showMsg = showMsg;
        this.type = type;
    }

    /** Worth replaying: it still has songs to add. */
    public boolean isResumable() {
        return musics != null && !musics.isEmpty();
    }

    public boolean isExecuted() {
        return executed;
    }

    public void setExecuted(boolean executed) {
        this.executed = executed;
    }

    public int getType() {
        return type;
    }

    public Initiator getInitiator() {
        return initiator;
    }

    public List<? extends KGMusic> getMusics() {
        return musics;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public CloudMusicModel getModel() {
        return model;
    }

    public MusicFeesListener getListener() {
        return listener;
    }

    public boolean isShowMsg() {
        return showMsg;
    }
}
