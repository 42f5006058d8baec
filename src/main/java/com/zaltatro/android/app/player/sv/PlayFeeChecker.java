/*
 * Answers whether the currently playing song is a fee song, by delegating to
 * PlayerUtils.isCurrentSongFee.
 */
package com.zaltatro.android.app.player.sv;

public class PlayFeeChecker {
    public static boolean isFeeSong() {
        return PlayerUtils.isCurrentSongFee();
    }
}
