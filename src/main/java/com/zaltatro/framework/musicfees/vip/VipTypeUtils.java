package com.zaltatro.framework.musicfees.vip;

/**
 * Reads the VIP type codes that the account keeps (UserPrefs keys 25 and 39). Code 0 is no VIP
 * and 5 an expired one (see UserPrefs.saveUserData); 65530 is UserPrefs' "not known yet".
 */
public class VipTypeUtils {
    static final int NONE = 0;
    static final int EXPIRED = 5;
    static final int UNKNOWN = 65530;

    public static boolean isVip(int vipType) {
        return vipType != NONE && vipType != EXPIRED && vipType != UNKNOWN;
    }

    public static boolean isMusicVip(int musicVipType) {
        return musicVipType > NONE;
    }
}
