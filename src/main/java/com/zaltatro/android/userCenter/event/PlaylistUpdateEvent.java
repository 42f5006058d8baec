package com.zaltatro.android.userCenter.event;

import com.zaltatro.android.common.entity.Playlist;

public class PlaylistUpdateEvent {

    private int id;
    private long userId;
    private Playlist playlist;
    private com.zaltatro.android.userCenter.newest.event.PlaylistEditEvent info;

    private int kind;

    /** Kind 3 only: the cloud id of the song list a web page created or edited. */
    public int songListId;
    /** Kind 3 only: whether the page reported the change as done. */
    public boolean success;
    /** Kind 3 only: the list's name and cover as the page reported them; either may be empty. */
    public String name;
    public String coverUrl;
    /** Kind 3 only: the number of songs in the list. */
    public int count;
    /** Kind 3 only: the post id of the list once the page submitted it; 0 when not posted. */
    public int postId;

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

    /** A change a web page reported for one of the user's song lists (kind 3). */
    public PlaylistUpdateEvent(int songListId, boolean success, String name, String coverUrl, int count) {
        this.songListId = songListId;
        this.success = success;
        this.name = name;
        this.coverUrl = coverUrl;
        this.count = count;
        this.kind = 3;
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
