package com.zaltatro.dto.sing.opus;

import com.zaltatro.dto.sing.scommon.PlayerBase;
import com.zaltatro.ktv.android.song.entity.KtvOpusInfo;

/**
 * An opus as a user's own opus list (the zone home) carries it: its base facts, its album picture,
 * how often it was heard, and extField, which is 1 when the opus is of the song being commented
 * on (only such an opus may be posted to that song's comments). The getKtvOpus* members read the
 * base facts and its singer, and give 0 or null while those are missing.
 */
public class ZoneHomeOpusInfo implements KtvOpusInfo {
    private OpusBaseInfo baseInfo;
    private String albumnURL;
    private int listenNum;
    private int extField;

    public OpusBaseInfo getBaseInfo() {
        return baseInfo;
    }

    public String getAlbumnURL() {
        return albumnURL;
    }

    public int getListenNum() {
        return listenNum;
    }

    public int getExtField() {
        return extField;
    }

    public long getKtvOpusId() {
        return baseInfo == null ? 0 : baseInfo.getOpusId();
    }

    public String getKtvOpusHash() {
        return baseInfo == null ? null : baseInfo.getOpusHash();
    }

    public String getKtvOpusName() {
        return baseInfo == null ? null : baseInfo.getOpusName();
    }

    private PlayerBase author() {
        return baseInfo == null ? null : baseInfo.getPlayer();
    }

    public long getKtvOpusAuthorId() {
        return author() == null ? 0 : author().getPlayerId();
    }

    public String getKtvOpusAuthorName() {
        return author() == null ? null : author().getNickname();
    }

    public String getKtvOpusAuthorHeadUrl() {
        return author() == null ? null : author().getHeadImg();
    }
}
