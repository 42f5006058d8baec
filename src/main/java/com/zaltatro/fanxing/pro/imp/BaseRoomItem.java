package com.zaltatro.fanxing.pro.imp;

import com.zaltatro.fanxing.livehall.bean.MicTopicEntity;
import com.zaltatro.fanxing.livehall.bean.PKStateEntity;

import java.io.Serializable;

/**
 * What every live-room entry shares: its room id, the song or instrument being performed (isSing
 * 1 singing, else playing; isInstrument/isBand 1 for an instrument show or a band), the dance
 * status, and the PK and linked-mic state that the lists poll and copy in.
 */
public class BaseRoomItem implements Serializable {
    public int roomId;
    public String songName;
    public int isSing;
    public int isInstrument;
    public String instrumentName;
    public String instrumentUrl;
    public int isBand;
    public int danceStatus;
    /** 1 when the room carries the guide-flow red packet (V2 the newer one). */
    public int guideFlowRedPacket;
    public int guideFlowRedPacketV2;
    private MicTopicEntity micTopicEntity;
    private PKStateEntity pkStateEntity;

    public int getRoomId() {
        return roomId;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    /** Takes what the room's song service says is performed now. */
    public void setSongName(ISong song) {
        this.songName = song.getSongName();
        this.isSing = song.getIsSing();
        this.isInstrument = song.getIsInstrument();
        this.instrumentName = song.getInstrumentName();
        this.instrumentUrl = song.getInstrumentUrl();
        this.isBand = song.getIsBand();
    }

    /** Forgets what was performed, until the song service tells again. */
    public void clearSongName() {
        this.songName = null;
        this.isSing = 0;
        this.isInstrument = 0;
        this.instrumentName = null;
        this.instrumentUrl = null;
        this.isBand = 0;
    }

    public int getIsSing() {
        return isSing;
    }

    public void setIsSing(int isSing) {
        this.isSing = isSing;
    }

    public int getIsInstrument() {
        return isInstrument;
    }

    public String getInstrumentName() {
        return instrumentName;
    }

    public String getInstrumentUrl() {
        return instrumentUrl;
    }

    public boolean isDanceStatus() {
        return danceStatus == 1;
    }

    public void setDanceStatus(int danceStatus) {
        this.danceStatus = danceStatus;
    }

    public MicTopicEntity getMicTopicEntity() {
        return micTopicEntity;
    }

    public void setMicTopicEntity(MicTopicEntity micTopicEntity) {
        this.micTopicEntity = micTopicEntity;
    }

    public PKStateEntity getPkStateEntity() {
        return pkStateEntity;
    }

    public void setPkStateEntity(PKStateEntity pkStateEntity) {
        this.pkStateEntity = pkStateEntity;
    }
}
