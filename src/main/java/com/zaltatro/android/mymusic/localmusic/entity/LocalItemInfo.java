package com.zaltatro.android.mymusic.localmusic.entity;

/**
 * The song of a playing row of the local list, as its name and singer views carry it (their tag):
 * what a tap on the name, the search button or the singer needs.
 */
public class LocalItemInfo {

    private String hash;
    private String path;
    private String displayName;
    private int fileSize;
    private String artistName;
    private String songName;
    private long authorId;

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    /** The singers, joined with "、" when there are several. */
    public String getArtistName() {
        return artistName == null ? "" : artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    /** The singer's id, 0 when unknown. */
    public long getAuthorId() {
        return authorId;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    /** What a search for the song looks for: its display name ("singer - song"). */
    public String getSearchKey() {
        return displayName;
    }
}
