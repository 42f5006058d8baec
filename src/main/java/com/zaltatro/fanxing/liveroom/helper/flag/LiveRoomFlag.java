/*
 * Exposes a static flag, false by default, through a read-only getter.
 */
package com.zaltatro.fanxing.liveroom.helper.flag;

public class LiveRoomFlag {
    private static boolean flag = false;

    public static boolean getFlag() {
        return flag;
    }
}
