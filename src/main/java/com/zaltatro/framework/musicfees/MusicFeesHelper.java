package com.zaltatro.framework.musicfees;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.framework.musicfees.check.FeeGate;

/** Fee rules that the player and the buy pages share. */
public class MusicFeesHelper {

    /**
     * The fee rules are in force and the user holds no music VIP: a cached copy alone doesn't let a
     * song play, its fee is checked first.
     */
    public static boolean isFeeRestricted() {
        return FeeGate.isEnabled() && !UserPrefs.isMusicVipActive();
    }

    /** The server marks the song to be bought. */
    public static boolean isBuyable(SongInfo2 song) {
        return MusicFeeUtils.isBuyable(song);
    }

    /** The fee status of a song the user holds already (bought, or free to this user). */
    public static final int STATUS_OWNED = 1;

    /** Whether the song's fee status says the user holds it already, so nothing is to be paid. */
    public static boolean isFreeStatus(int status) {
        return status == STATUS_OWNED;
    }

    /** The song asks for a VIP or a purchase, by its right code. */
    public static boolean needBuy(int privilege, int payType) {
        return MusicFeeUtils.isFeeSong(privilege);
    }

    /** Bit 4 of a song's fail-process flags: its download plays offline only while the membership lasts. */
    public static boolean isOfflineLimitedDownload(int failProcess) {
        return (failProcess & 4) != 0;
    }

    /** A song without rights, or no answer at all: nothing can be bought. */
    public static boolean isExcludedFromBuy(SongInfo2 song) {
        return song == null || MusicFeeUtils.isBlocked(song.getPrivilege());
    }
}
