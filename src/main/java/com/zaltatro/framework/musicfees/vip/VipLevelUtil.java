package com.zaltatro.framework.musicfees.vip;

/**
 * Reads the VIP levels that user and player records carry. Year type: 1 a year VIP, 2 a year
 * music pack. VIP level: 0 none, 1 an ended VIP, 2 a month VIP. Music pack level: 0 none, above 0
 * the level of the pack. A level below 0 is unknown and reads as the given default.
 */
public class VipLevelUtil {
    private static final int YEAR_VIP = 1;
    private static final int YEAR_MUSIC_PACK = 2;
    private static final int MAX_VIP_LEVEL = 2;

    public static boolean isYearVip(int yearType) {
        return yearType == YEAR_VIP;
    }

    public static boolean isYearMusicPack(int yearType) {
        return yearType == YEAR_MUSIC_PACK;
    }

    public static int getVipLevel(int vipType, int defaultLevel) {
        return vipType >= 0 && vipType <= MAX_VIP_LEVEL ? vipType : defaultLevel;
    }

    public static int getMusicPackLevel(int musicPackType, int defaultLevel) {
        return musicPackType >= 0 ? musicPackType : defaultLevel;
    }
}
