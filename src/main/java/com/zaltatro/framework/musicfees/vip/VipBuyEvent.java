package com.zaltatro.framework.musicfees.vip;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.download.stat.DownloadTraceModel;

/** Asks for a song to be bought (or got with a coupon) and downloaded; type 1 is a coupon download. */
public class VipBuyEvent {
    private final KGMusic music;
    private final DownloadTraceModel traceModel;
    private final short type;

    public VipBuyEvent(KGMusic music, DownloadTraceModel traceModel, short type) {
        this.music = music;
        this.traceModel = traceModel;
        this.type = type;
    }

    public KGMusic getMusic() {
        return music;
    }

    public DownloadTraceModel getTraceModel() {
        return traceModel;
    }

    public short getType() {
        return type;
    }
}
