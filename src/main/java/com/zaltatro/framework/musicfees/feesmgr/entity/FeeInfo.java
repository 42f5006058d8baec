package com.zaltatro.framework.musicfees.feesmgr.entity;

import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;

/**
 * The fee state that the fee cache keeps for a song or resource: its flags (which fields it
 * carries, see FeeInfoUtils), pay type, quality, the copyright fields and when it expires. An
 * entry takes another's newer fields through mergeFeeInfo.
 */
public interface FeeInfo extends FeeResourceInfo {
    MusicTransParamEnenty getTransParam();

    int getFlags();

    int getQuality();

    String getHash();

    int getPayType();

    int getFailProcess();

    int getOldCpy();

    long getExpireTime();

    void mergeFeeInfo(FeeInfo feeInfo);

    boolean isValid();

    boolean isSong();
}
