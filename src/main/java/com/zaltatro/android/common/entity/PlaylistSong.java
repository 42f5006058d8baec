/*
 * Entry linking a file (id, name, icon) to a playlist id, with an optional CloudMusicItem holder.
 * Equality and hash use playlistId alone, so in sets and maps two entries with different files in
 * the same playlist count as one.
 */
package com.zaltatro.android.common.entity;

public class PlaylistSong {

    private int fileId;
    private String fileName;
    private String icon;
    private int playlistId;
    CloudMusicItem holder;

    public CloudMusicItem getHolder() {
        return holder;
    }

    public void setHolder(CloudMusicItem holder) {
        this.holder = holder;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because getClass is compared, an instance of a subclass never equals a plain
        // PlaylistSong.
        if (o == null || getClass() != o.getClass()) return false;

        PlaylistSong that = (PlaylistSong) o;
        return playlistId == that.playlistId;
    }

    @Override
    public int hashCode() {
        // Matches equals: entries with the same playlistId always share a hash.
        return playlistId;
    }

    @Override
    public String toString() {
        // The label and field names here are fixed text and do not follow the class or field
        // names.
        return "KGPlayListSongsTemp{" +
                "mFileId=" + fileId +
                ", fileName='" + fileName + '\'' +
                ", icon='" + icon + '\'' +
                ", mPlaylistId=" + playlistId +
                '}';
    }

    /**
     * Sets only an empty icon and the playlist id (fileId stays 0, fileName null), so the result
     * equals any entry of that playlist.
     */
    public static PlaylistSong createWithId(int playlistId) {
        PlaylistSong result = new PlaylistSong();
        result.setIcon("");
        result.setPlaylistId(playlistId);
        return result;
    }
}
