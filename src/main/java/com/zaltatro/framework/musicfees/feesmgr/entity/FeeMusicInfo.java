/*
 * Holds the fee state of one song, such as pay type, quality, hash, expiry and a flag mask, and
 * merges newer fee data into itself. Fee fields are copied from another FeeInfo only when its
 * flags pass FeeInfoUtils.hasFeeInfoFlag, while the mix id and transfer parameters follow their
 * own merge rules. The resource accessors return null and isSong is always true, so this type
 * answers only for songs.
 */
package com.zaltatro.framework.musicfees.feesmgr.entity;

import android.text.TextUtils;

import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeInfoUtils;

public class FeeMusicInfo implements FeeInfo {
    private int payType;
    private int failProcess;
    private int flags;
    private int oldCpy;
    private long expireTime;
    private String hash;
    private String key;
    private long mixIdValue;
    private int quality;
    /**
     * Stays 0 until setFeeType is called; mergeFeeInfo never changes it.
     */
    private int feeType = 0;
    private MusicTransParamEnenty transParam = null;

    @Override
    public String getResourceId() {
        // A song carries no resource id, and likewise no name or path below.
        return null;
    }

    @Override
    public String getResourceName() {
        return null;
    }

    @Override
    public String getResourcePath() {
        return null;
    }

    @Override
    public boolean isExpired() {
        // Expiry is decided by FeeInfoUtils from expireTime, which mergeFeeInfo may overwrite.
        return FeeInfoUtils.isExpired(getExpireTime());
    }

    @Override
    public MusicTransParamEnenty getTransParam() {
        return this.transParam;
    }

    public void setTransParam(MusicTransParamEnenty musicTransParamEnenty) {
        this.transParam = musicTransParamEnenty;
    }

    public void setFlags(int i) {
        this.flags = i;
    }

    @Override
    public int getFlags() {
        return this.flags;
    }

    public int getFeeType() {
        return this.feeType;
    }

    public void setFeeType(int i) {
        this.feeType = i;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    public void setMixIdValue(long j) {
        this.mixIdValue = j;
    }

    @Override
    public long getMixId() {
        return this.mixIdValue;
    }

    public void setKey(String str) {
        this.key = str;
    }

    @Override
    public int getQuality() {
        return this.quality;
    }

    public void setQuality(int i) {
        this.quality = i;
    }

    @Override
    public String getHash() {
        return this.hash;
    }

    public void setHash(String str) {
        this.hash = str;
    }

    @Override
    public int getPayType() {
        return this.payType;
    }

    public void setPayType(int i) {
        this.payType = i;
    }

    @Override
    public int getFailProcess() {
        return this.failProcess;
    }

    public void setFailProcess(int i) {
        this.failProcess = i;
    }

    @Override
    public int getOldCpy() {
        return this.oldCpy;
    }

    public void setOldCpy(int i) {
        this.oldCpy = i;
    }

    @Override
    public long getExpireTime() {
        return this.expireTime;
    }

    public void setExpireTime(long j) {
        this.expireTime = j;
    }

    @Override
    public void mergeFeeInfo(FeeInfo feeInfo) {
        // An existing positive mix id is kept; it is filled in only when ours is 0 or negative and
        // the other's is positive.
        if (getMixId() <= 0 && feeInfo.getMixId() > 0) {
            this.mixIdValue = feeInfo.getMixId();
        }
        // A null merge result keeps the current transParam.
        MusicTransParamEnenty transParamEnenty = FeeInfoUtils.mergeTransParam(this.transParam, feeInfo);
        if (transParamEnenty != null) {
            this.transParam = transParamEnenty;
        }
        // Copies the six fee fields as a group, expireTime included; key and feeType are never
        // taken from the other object.
        if (FeeInfoUtils.hasFeeInfoFlag(feeInfo.getFlags())) {
            setOldCpy(feeInfo.getOldCpy());
            setQuality(feeInfo.getQuality());
            setPayType(feeInfo.getPayType());
            setFailProcess(feeInfo.getFailProcess());
            setHash(feeInfo.getHash());
            setExpireTime(feeInfo.getExpireTime());
        }
        // -1 means no flags were set yet; 63 sets all of them
        int flags = getFlags();
        if (flags == -1) {
            flags = 63;
        }
        // The other's flags are ORed in and FeeInfoUtils.resolveFlags decides the final mask; for
        // example ours 1 and theirs 2 give 3, and ours -1 with theirs 4 gives 63 before
        // resolveFlags.
        setFlags(FeeInfoUtils.resolveFlags(feeInfo.getFlags() | flags, feeInfo));
    }

    @Override
    public boolean isValid() {
        // Valid only once a non-empty key has been set, so a freshly made instance is invalid.
        return !TextUtils.isEmpty(this.key);
    }

    @Override
    public boolean isSong() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        // A song always reports itself as not available here.
        return false;
    }
}
