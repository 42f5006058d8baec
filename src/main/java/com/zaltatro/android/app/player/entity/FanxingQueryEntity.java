package com.zaltatro.android.app.player.entity;

import android.text.TextUtils;

/**
 * What the player page asks the live query about: the playing song (its name, ids and file hash)
 * and the entry that asks (e.g. "play_lyric_page"). Two queries are the same when they ask about
 * the same file from the same entry.
 */
public class FanxingQueryEntity {
    public String songName;
    public String singerName;
    public String albumName;
    public String coverUrl;
    public String hash;
    public long scid;
    public String songId;
    public long mixSongId;
    public long albumId;
    /** The page key of the entry that shows the result (e.g. the local music list's). */
    public String fxId;
    public String entry;

    public FanxingQueryEntity() {
    }

    public FanxingQueryEntity(String songName, long mixSongId, long albumId, String hash, String entry) {
        this.songName = songName;
        this.mixSongId = mixSongId;
        this.albumId = albumId;
        this.hash = hash;
        this.entry = entry;
    }

    /** A copy that later changes to entity do not reach; null for null. */
    public static FanxingQueryEntity copyOf(FanxingQueryEntity entity) {
        if (entity == null) {
            return null;
        }
        FanxingQueryEntity copy = new FanxingQueryEntity(entity.songName, entity.mixSongId, entity.albumId,
                entity.hash, entity.entry);
        copy.singerName = entity.singerName;
        copy.albumName = entity.albumName;
        copy.coverUrl = entity.coverUrl;
        copy.scid = entity.scid;
        copy.songId = entity.songId;
        copy.fxId = entity.fxId;
        return copy;
    }

    public boolean isSameQuery(FanxingQueryEntity other) {
        return other != null && TextUtils.equals(hash, other.hash) && TextUtils.equals(entry, other.entry);
    }

    public boolean isSameAs(FanxingQueryEntity other) {
        return isSameQuery(other);
    }

    /** The key that load-time reports of this query go under. */
    public String getApmKey() {
        return entry;
    }

    public String getEntry() {
        return entry;
    }

    public String getSource() {
        return entry;
    }

    public String getSingerName() {
        return singerName;
    }

    public String getFxId() {
        return fxId;
    }

    public void setFxId(String fxId) {
        this.fxId = fxId;
    }

    @Override
    public String toString() {
        return "FanxingQueryEntity{songName=" + songName + ", hash=" + hash + ", mixSongId=" + mixSongId
                + ", albumId=" + albumId + ", entry=" + entry + "}";
    }
}
