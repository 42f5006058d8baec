package com.zaltatro.android.mymusic.playlist.mv.entity;

import com.zaltatro.android.common.entity.KGSong;

/**
 * An MV row of a playlist: the song it belongs to, the MV's name, author, creator, hash and
 * thumbnail url (which may hold a "{size}" placeholder), whether it is tagged or liked, and
 * whether its inline menu is closed.
 */
public class MvSong extends PlaylistMvItem {
    private KGSong song;
    private String name;
    private String author;
    private String creatorName;
    private String hash;
    private String thumbUrl;
    private boolean tagged;
    private boolean liked;
    private boolean menuClosed = true;

    public MvSong() {
        super(TYPE_MV);
    }

    public KGSong getSong() {
        return song;
    }

    public void setSong(KGSong song) {
        this.song = song;
        setId(song == null ? 0 : song.getSongId());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public boolean isTagged() {
        return tagged;
    }

    public void setTagged(boolean tagged) {
        this.tagged = tagged;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isMenuClosed() {
        return menuClosed;
    }

    public void setMenuClosed(boolean menuClosed) {
        this.menuClosed = menuClosed;
    }
}
