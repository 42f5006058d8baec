package com.zaltatro.common.musicfees.mediastore.entity;

/**
 * One quality of an MV in the fee server's answer: its level (1 to 5), quality type, file hash,
 * size in bytes, bitrate and status.
 */
public class MediaFeeEntry {
    private int level;
    private int qualityType;
    private String hash;
    private long size;
    private int bitrate;
    private int status;

    public int getLevel() {
        return level;
    }

    public int getQualityType() {
        return qualityType;
    }

    public String getHash() {
        return hash;
    }

    public long getSize() {
        return size;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getStatus() {
        return status;
    }
}
