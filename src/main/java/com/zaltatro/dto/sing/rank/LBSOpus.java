package com.zaltatro.dto.sing.rank;

import com.zaltatro.dto.sing.scommon.PlayerBase;

/**
 * An opus as the server lists it by place (nearby feeds) and in a user's favourites: the opus
 * facts, its singers, the author's head image and whether the author has deleted it (status 1).
 */
public class LBSOpus {
    private long opusId;
    private String opusName;
    private String opusHash;
    private long opusTime;
    private int songId;
    private String score;
    private int opusType;
    private int opusDelStatus;
    private String ktvOpusAuthorHeadUrl;
    private PlayerBase playerBase;
    private PlayerBase inviterPlayer;
    private PlayerBase chorusPlayer;

    public long getOpusId() {
        return opusId;
    }

    public String getOpusName() {
        return opusName;
    }

    public String getOpusHash() {
        return opusHash;
    }

    public long getOpusTime() {
        return opusTime;
    }

    public int getSongId() {
        return songId;
    }

    public String getScore() {
        return score;
    }

    public int getOpusType() {
        return opusType;
    }

    public int getOpusDelStatus() {
        return opusDelStatus;
    }

    public String getKtvOpusAuthorHeadUrl() {
        return ktvOpusAuthorHeadUrl;
    }

    public PlayerBase getPlayerBase() {
        return playerBase;
    }

    public PlayerBase getInviterPlayer() {
        return inviterPlayer;
    }

    public PlayerBase getChorusPlayer() {
        return chorusPlayer;
    }
}
