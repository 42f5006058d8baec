package com.zaltatro.framework.musicfees.entity;

import com.zaltatro.framework.musicfees.MusicFeeUtils;

/** Which badge a song row shows for its fee type (the right code its list delivered). */
public class FeeTypeUtils {

    /** A song for VIP members: the row shows the VIP badge. */
    public static boolean hasPremiumBadge(int feeType) {
        return MusicFeeUtils.isVipSong(feeType);
    }

    /** A song to be bought: the row shows the fee badge. */
    public static boolean hasFeeBadge(int feeType) {
        return MusicFeeUtils.isNeedBuy(feeType);
    }
}
