package com.zaltatro.android.mymusic.localmusic.match;

/**
 * A local song matched to an online one: the local music and its file, and the artist, title and
 * mix id that the match found. File path, singer and song name are the file's own.
 */
public class LocalMusicMatch {

    private long localMusicId;
    private String matchArtistName;
    private String matchTrackerName;
    private long matchMixId;
    private long fileId;
    private String filePath;
    private String singer;
    private String songName;

    public long getLocalMusicId() {
        return localMusicId;
    }

    public void setLocalMusicId(long localMusicId) {
        this.localMusicId = localMusicId;
    }

    public String getMatchArtistName() {
        return matchArtistName;
    }

    public void setMatchArtistName(String matchArtistName) {
        this.matchArtistName = matchArtistName;
    }

    public String getMatchTrackerName() {
        return matchTrackerName;
    }

    public void setMatchTrackerName(String matchTrackerName) {
        this.matchTrackerName = matchTrackerName;
    }

    public long getMatchMixId() {
        return matchMixId;
    }

    public void setMatchMixId(long matchMixId) {
        this.matchMixId = matchMixId;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }
}
