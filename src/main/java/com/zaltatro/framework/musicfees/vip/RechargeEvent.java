package com.zaltatro.framework.musicfees.vip;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.download.stat.DownloadTraceModel;

/**
 * The buy page's recharge step ended: status 1 lets the song (kgMusic) go on as a coupon download,
 * with the download's trace.
 */
public class RechargeEvent {

    private final int status;
    private final KGMusic kgMusic;
    private final DownloadTraceModel downloadTrace;

    public RechargeEvent(int status, KGMusic kgMusic, DownloadTraceModel downloadTrace) {
        this.status = status;
        this.kgMusic = kgMusic;
        this.downloadTrace = downloadTrace;
    }

    public int getStatus() {
        return status;
    }

    public KGMusic getKgMusic() {
        return kgMusic;
    }

    public DownloadTraceModel getDownloadTrace() {
        return downloadTrace;
    }
}
