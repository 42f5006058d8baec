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

    /** A song without rights, or no answer at all: nothing can be bought. */
    public static boolean isExcludedFromBuy(SongInfo2 song) {
        return song == null || MusicFeeUtils.isBlocked(song.getPrivilege());
    }
}
