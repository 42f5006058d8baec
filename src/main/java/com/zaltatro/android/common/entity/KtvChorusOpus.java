package com.zaltatro.android.common.entity;

/**
 * A chorus work that the karaoke module downloaded to sing along: its id, name, the sizes of its
 * accompaniment and vocal files, and when it came.
 */
public class KtvChorusOpus {
    private String opusId;
    private String opusName;
    private long accompanySize;
    private long vocalSize;
    private long downloadTime;

    public KtvChorusOpus(String opusId, String opusName, long accompanySize, long vocalSize, long downloadTime) {
        this.opusId = opusId;
        this.opusName = opusName;
        this.accompanySize = accompanySize;
        this.vocalSize = vocalSize;
        this.downloadTime = downloadTime;
    }

    public String getOpusId() {
        return opusId;
    }

    public String getOpusName() {
        return opusName;
    }

    public long getAccompanySize() {
        return accompanySize;
    }

    public long getVocalSize() {
        return vocalSize;
    }

    public long getDownloadTime() {
        return downloadTime;
    }
}
