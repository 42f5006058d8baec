package com.zaltatro.android.audiobook.helper;

/**
 * Clears what the audiobook pages keep cached on the device.
 */
public class AudioBookCleaner {

    /** Drops the surplus of the locally cached fee (purchase) records of programs; run off the main thread. */
    public static void clearCache() {
        AudioBookLocalFeeUtils.clearFeeCache();
    }
}
