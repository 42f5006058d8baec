package com.zaltatro.framework.musicfees.vip;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.download.stat.DownloadTraceModel;

/**
 * Posted on the EventBus when a paid song is to be downloaded after a VIP payment (type 2: with a
 * download coupon): the song, the download's trace and the type.
 */
public class VipPayEvent {
    private final KGMusic music;
    private final DownloadTraceModel traceModel;
    private final short type;

    public VipPayEvent(KGMusic music, DownloadTraceModel traceModel, short type) {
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
