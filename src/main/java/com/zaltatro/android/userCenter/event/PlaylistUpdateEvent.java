package com.zaltatro.android.userCenter.event;

import com.zaltatro.android.common.entity.Playlist;

public class PlaylistUpdateEvent {

    private int id;
    private long userId;
    private Playlist playlist;
    private com.zaltatro.android.userCenter.newest.event.PlaylistEditEvent info;

    private int kind;

    public PlaylistUpdateEvent(int id, long userId, com.zaltatro.android.userCenter.newest.event.PlaylistEditEvent info){
        this.id = id;
        this.userId = userId;
        this.info = info;
        this.kind = 1;
    }

    public PlaylistUpdateEvent(Playlist playlist, long userId){
        this.playlist = playlist;
        this.userId = userId;
        this.kind = 2;
    }

    public com.zaltatro.android.userCenter.newest.event.PlaylistEditEvent getInfo() {
        return info;
    }

    public int getId() {
        return id;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public long getUserId() {
        return userId;
    }

    public int getKind(){
        return kind;
    }
}
