package com.zaltatro.android.app.player.shortvideo.ccvideo.entity;

import java.util.List;

/**
 * The ad videos reply for a song's CC video: status 1 with the ads in data. The mix id of the song
 * they were asked for is set by the caller once the reply is taken.
 */
public class SvCCVideoADProtocolEntity {
    private int status;
    private int errcode;
    private List<SvCCVideoAdEntity> data;
    private long mixID;

    public int getStatus() {
        return status;
    }

    public int getErrcode() {
        return errcode;
    }

    public List<SvCCVideoAdEntity> getData() {
        return data;
    }

    public long getMixID() {
        return mixID;
    }

    public void setMixID(long mixID) {
        this.mixID = mixID;
    }
}
