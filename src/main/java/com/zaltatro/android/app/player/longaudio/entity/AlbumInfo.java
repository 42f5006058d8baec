/*
 * Holds one album entry for a list: a name, a position, selection and loaded flags, and an
 * optional SingerAlbum. The getters return that album's id, title and song count, or 0, null and 0
 * when no album is set.
 */
package com.zaltatro.android.app.player.longaudio.entity;

import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

public class AlbumInfo {
    public String albumName;
    public int position;
    public boolean isSelected;
    public SingerAlbum album;
    public boolean isLoaded = false;
    private String tag = "";

    public long getAlbumId() {
        return album != null ? album.getAlbumId() : 0;
    }

    public boolean hasAlbum() {
        return album != null;
    }

    public String getAlbumTitle() {
        return album != null ? album.getAlbumName() : null;
    }

    public int getSongCount() {
        return album != null ? album.getSongCount() : 0;
    }
}
