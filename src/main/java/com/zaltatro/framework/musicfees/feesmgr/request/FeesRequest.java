package com.zaltatro.framework.musicfees.feesmgr.request;

import com.zaltatro.common.musicfees2.fee.entity.FeeResult;

/** A song whose fee is to be asked again (after the player was refused it): its hash, name and ids. */
public class FeesRequest {
    private final String hash;
    private final String name;
    private final long songId;
    private final long albumId;
    private final boolean paid;

    private FeesRequest(String hash, String name, long songId, long albumId, boolean paid) {
        this.hash = hash;
        this.name = name;
        this.songId = songId;
        this.albumId = albumId;
        this.paid = paid;
    }

    /** paid: the song is a bought-type one (fee type 1 or 2). */
    public static FeesRequest create(String hash, String name, long songId, long albumId, boolean paid) {
        return new FeesRequest(hash, name, songId, albumId, paid);
    }

    public String getHash() {
        return hash;
    }

    public String getName() {
        return name;
    }

    public long getSongId() {
        return songId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public boolean isPaid() {
        return paid;
    }

    /** The fee query item for the song; a bought-type song is flagged 1. */
    public FeeResult toFeeResult() {
        FeeResult item = new FeeResult();
        item.setHash(hash);
        item.setName(name);
        item.setAudioId(songId);
        if (albumId > 0) {
            item.setAlbumId(albumId);
        }
        item.setFlag(paid ? 1 : 0);
        return item;
    }
}
