package com.zaltatro.android.common.entity;

import com.zaltatro.common.filemanager.entity.KGFile;

/** A file of a list screen (downloads, recent plays) with its display state; getKGMusic gives the song the file holds. */
public class KGFileForUI extends KGFile {

    public KGFileForUI() {
    }

    public KGFile getKGFile() {
        return this;
    }

    /** The song of this file, made from the file's hash, names and path. */
    public KGMusic getKGMusic() {
        KGMusic music = new KGMusic(getSource());
        music.setHashValue(getHashValue());
        music.setHash(getHashValue());
        music.setDisplayName(getDisplayName());
        music.setSongName(getSongName());
        music.setSingerName(getSingerName());
        music.setAlbumName(getAlbumName());
        music.setMixId(getMixId());
        music.setDuration(getDuration());
        music.setFilePath(getFilePath());
        return music;
    }

    public KGMusic getKgMusic() {
        return getKGMusic();
    }

    public KGMusic getMusic() {
        return getKGMusic();
    }


    boolean downloaded;
    boolean inMusicCloud;
    boolean chargeSong;
    boolean localCache;
    boolean inAbsoluteCloud;
    boolean cached;
    String flagInfo;
    int playSource;
    boolean inCloud;
    boolean favorite;
    boolean available;
    int sourceFlag;
    long recentlyPlayId;
    String qualityInfo;
    String genre;
    String bitrateInfo;

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(Boolean downloaded) {
        this.downloaded = downloaded == null ? false : downloaded;
    }

    public void setInMusicCloud(boolean inMusicCloud) {
        this.inMusicCloud = inMusicCloud;
    }

    public void setChargeSong(boolean chargeSong) {
        this.chargeSong = chargeSong;
    }

    public boolean isLocalCache() {
        return localCache;
    }

    public boolean isInAbsoluteCloud() {
        return inAbsoluteCloud;
    }

    public boolean isCached() {
        return cached;
    }

    public String getFlagInfo() {
        return flagInfo;
    }

    public void setPlaySource(int playSource) {
        this.playSource = playSource;
    }

    public boolean isInCloud() {
        return inCloud;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isAvailable() {
        return available;
    }

    public int getSourceFlag() {
        return sourceFlag;
    }

    public long getRecentlyPlayId() {
        return recentlyPlayId;
    }

    public String getQualityInfo() {
        return qualityInfo;
    }

    public String getGenre() {
        return genre;
    }

    public String getBitrateInfo() {
        return bitrateInfo;
    }

    /** The song this file holds, as getKGMusic makes it. */
    public KGMusic getMusicInfo() {
        return getKGMusic();
    }
}
