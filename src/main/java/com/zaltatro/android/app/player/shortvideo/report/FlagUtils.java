/*
 * ORs each extra flag into oldFlags; addFlags(1, 4, 1) returns 5, and with no extra flags oldFlags
 * comes back unchanged.
 */
package com.zaltatro.android.app.player.shortvideo.report;

/**
 * Description: 标志位处理
 */
public class FlagUtils {

    public static int addFlags(int oldFlags, int... flags) {

        if (flags == null || flags.length == 0)
            return oldFlags;

        for (int flag : flags) {
            oldFlags |= flag;
        }

        return oldFlags;
    }
}
