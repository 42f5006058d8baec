package com.zaltatro.framework.musicfees;

import com.zaltatro.common.environment.UserPrefs;

/**
 * Whether a song's fee restricts the user, read from the charge type that its list delivered (the
 * right code of MusicFeeUtils). A restriction is in force unless the user holds the right: a VIP
 * song for an active music VIP. Songs to buy and songs without rights stay restricted: purchases
 * are kept by the billing service, which is not part of the app.
 */
public class FeeStatusUtils {

    /** The song is not free: VIP, to buy, or without rights. */
    public static boolean hasFeeRestriction(int chargeType) {
        return !MusicFeeUtils.isFree(chargeType);
    }

    /** The song's restriction holds for this user. */
    public static boolean isRestrictionEnforced(int chargeType) {
        if (MusicFeeUtils.isFree(chargeType)) {
            return false;
        }
        if (MusicFeeUtils.isVipSong(chargeType)) {
            return !UserPrefs.isMusicVipOrCardActive();
        }
        return true;
    }
}
