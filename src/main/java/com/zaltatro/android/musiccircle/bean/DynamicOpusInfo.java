package com.zaltatro.android.musiccircle.bean;

import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.ktv.android.song.entity.KtvGenericOpus;

import java.util.ArrayList;

/**
 * A sing opus that a dynamic shares: the opus, its song, its singer (player) and its pictures.
 */
public class DynamicOpusInfo {

    private long opusId;
    private String opusName;
    private String opusHash;
    private int opusType;
    private long songId;
    private String score;
    private String descr;
    private String forwardDesc;
    private String albumUrl;
    private ArrayList<String> imgUrls;
    private PlayerBase player;

    public long getOpusId() {
        return opusId;
    }

    public String getOpusName() {
        return opusName;
    }

    public String getOpusHash() {
        return opusHash;
    }

    public int getOpusType() {
        return opusType;
    }

    public long getSongId() {
        return songId;
    }

    public String getScore() {
        return score;
    }

    public String getDescr() {
        return descr;
    }

    public String getForwardDesc() {
        return forwardDesc;
    }

    public String getAlbumUrl() {
        return albumUrl;
    }

    public ArrayList<String> getImgUrls() {
        return imgUrls;
    }

    public PlayerBase getPlayer() {
        return player;
    }

    /** The opus as the sing module's generic opus, with its singer when it has one. */
    public KtvGenericOpus createGenericOpus() {
        KtvGenericOpus opus = new KtvGenericOpus();
        opus.setKtvOpusId(opusId);
        opus.setKtvOpusName(opusName);
        opus.setKtvOpusHash(opusHash);
        opus.setOpusType(opusType);
        if (player != null) {
            opus.setKtvOpusAuthorId(player.getPlayerId());
            opus.setKtvOpusAuthorName(player.getNickname());
        }
        return opus;
    }
}
