package com.zaltatro.framework.musicfees.mvfee;

import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.framework.musicfees.MusicFeeUtils;

/**
 * Judges the fee server's answer for an MV by its right code (see MusicFeeUtils: the low four bits
 * at standard quality, the next four at the SQ qualities). An MV to be bought counts as bought only
 * when the server says so in its code; nothing here grants it.
 */
public class MvFeeChecker {

    public static boolean hasCopyright(SongInfo2 info) {
        return info != null && !MusicFeeUtils.isBlocked(info.getPrivilege());
    }

    public static boolean isAvailable(SongInfo2 info) {
        return hasCopyright(info);
    }

    public static boolean isFree(SongInfo2 info) {
        return info != null && MusicFeeUtils.isFree(info.getPrivilege());
    }

    /** The user may have the MV now: a free one, or a VIP one with the music VIP. */
    public static boolean hasPrivilege(SongInfo2 info) {
        return hasCopyright(info) && MusicFeeUtils.hasPlayPrivilege(info);
    }

    public static boolean isPlayable(SongInfo2 info) {
        return hasPrivilege(info);
    }

    /** The user must pay (buy it or take the VIP) before having the MV. */
    public static boolean needPay(SongInfo2 info) {
        return hasCopyright(info) && !hasPrivilege(info);
    }

    /** An MV that isn't to be bought: the play goes on, whole or with the VIP offer. */
    public static boolean canContinue(SongInfo2 info) {
        return hasCopyright(info) && !MusicFeeUtils.isNeedBuy(info.getPrivilege());
    }

    /** The SQ qualities of the MV ask for the VIP. */
    public static boolean isSqRestricted(SongInfo2 info) {
        return info != null && MusicFeeUtils.feeCode(info.getPrivilege() >> 4) == MusicFeeUtils.FEE_VIP;
    }
}
