package com.zaltatro.framework.musicfees.bean;

import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;

/**
 * The fee fields of one song, copied out of whichever song type holds them (FeeInfoFactory), so
 * that MusicFeeUtils judges every type alike.
 */
public class FeeSongBean {
    /** The listener's right on the song, as the song list delivered it (see MusicFeeUtils). */
    public int privilege;
    public int privilegeFlag;
    public int payType;
    public int failProcess;
    public int oldCpy;
    public int status;
    public int feeType;
    public int sourceType;
    public long albumId;
    /** The song's fee extra text. */
    public String feeInfo;
    public MusicTransParamEnenty transParam;
}
