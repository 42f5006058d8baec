package com.zaltatro.fanxing.pro.imp;

/**
 * What is being performed in a live room now, as the room's song service tells it: the song (when
 * isSing is 1) or the instrument (isInstrument 1, with its name and icon; isBand 1 for a band).
 */
public class ISong {
    private int roomId;
    private String songName;
    private int isSing;
    private int isInstrument;
    private String instrumentName;
    private String instrumentUrl;
    private int isBand;

    public int getRoomId() {
        return roomId;
    }

    public String getSongName() {
        return songName;
    }

    public int getIsSing() {
        return isSing;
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

    public int getIsBand() {
        return isBand;
    }
}
