package com.zaltatro.framework.musicfees.feesmgr.data;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/** The fee fields of one song as the fee manager keeps them, taken from its playback wrapper. */
public class FeeData {
    private final String hash;
    private final long mixId;
    private final String name;
    private final int privilege;
    private final int feeType;
    private final int payType;
    private final int quality;
    private final boolean listenPart;
    private final long time;

    public FeeData(KGMusicWrapper wrapper) {
        this.hash = wrapper.getHashValue();
        this.mixId = wrapper.getMixId();
        this.name = wrapper.getDisplayName();
        this.privilege = wrapper.getPrivilege();
        this.feeType = wrapper.getFeeType();
        this.payType = wrapper.getPayType();
        this.quality = wrapper.getQuality();
        this.listenPart = wrapper.isListenPart();
        this.time = System.currentTimeMillis();
    }

    /** The fee fields of a song as a fee answer gave them (not from a playback wrapper). */
    public FeeData(String hash, long mixId, int feeType, int payType, int quality, boolean listenPart) {
        this.hash = hash;
        this.mixId = mixId;
        this.name = null;
        this.privilege = 0;
        this.feeType = feeType;
        this.payType = payType;
        this.quality = quality;
        this.listenPart = listenPart;
        this.time = System.currentTimeMillis();
    }

    public String getHash() {
        return hash;
    }

    public long getMixId() {
        return mixId;
    }

    public String getName() {
        return name;
    }

    public int getPrivilege() {
        return privilege;
    }

    public int getFeeType() {
        return feeType;
    }

    public int getPayType() {
        return payType;
    }

    public int getQuality() {
        return quality;
    }

    public boolean isListenPart() {
        return listenPart;
    }

    public long getTime() {
        return time;
    }
}
