/*
 * Maps integer video type codes to display names and groupings: codes 0, 3, 4 and 5 count as short
 * video, 1 and 2 as MV or long, 3 as card and 5 as ad. A code outside 0 to 5 belongs to no group,
 * and getTypeName returns its digits, so getTypeName(7) gives "7".
 */
package com.zaltatro.android.app.player.shortvideo.report;

/**
 * Description: MV相关类型判断
 */
public class VideoTypeHelper {


    /**
     * 类型字符串
     */
    public static String getTypeName(int type) {
        if (type == 0) {
            return "通用";
        } else if (type == 1) {
            return "MV";
        } else if (type == 2) {
            return "长串";
        } else if (type == 3) {
            return "卡点";
        } else if (type == 4) {
            return "自拍";
        } else if (type == 5) {
            return "广告";
        } else {
            return String.valueOf(type);
        }
    }

    public static boolean isShortVideoType(int type) {
        return type == 4 || type == 0 || type == 5 || type == 3;
    }

    /**
     * 是不是卡点视频
     */
    public static boolean isCardType(int type) {
        return type == 3;
    }


    public static boolean isMvType(int type) {
        return type == 1;
    }

    public static boolean isMvOrLongType(int type) {
        return isMvType(type) || type == 2;
    }

    public static boolean isAdType(int type) {
        return type == 5;
    }

    /** MV and long videos cover the whole song, so no floor video stands in for them. */
    public static boolean isNoFallbackType(int type) {
        return isMvOrLongType(type);
    }
}
