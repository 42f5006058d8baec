package com.zaltatro.framework.musicfees.feecheck.task;

/**
 * Where the next fee check comes from. The player page's menu sets fromPlayerPage before it starts
 * the ringtone's fee check, so that the check can tell it came from the player page.
 */
public final class FeeCheckFlags {

    /** The fee check about to start was asked for from the player page. */
    public static volatile boolean fromPlayerPage = false;

    private FeeCheckFlags() {
    }
}
