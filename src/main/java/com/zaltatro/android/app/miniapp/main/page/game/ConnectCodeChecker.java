/*
 * Tells whether a game code is in a fixed list of special codes, which now holds only 105, by a
 * linear scan.
 */
package com.zaltatro.android.app.miniapp.main.page.game;

public class ConnectCodeChecker {
    private static final int specialCodes[] = {
            105,
    };

    public static boolean isSpecialCode(int code) {
        for (int specialCode : specialCodes) {
            if (code == specialCode) {
                return true;
            }
        }

        return false;
    }
}
