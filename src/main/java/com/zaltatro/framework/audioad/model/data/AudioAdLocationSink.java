package com.zaltatro.framework.audioad.model.data;

import com.zaltatro.common.location.LocationResult;

/**
 * Where the location module leaves each fix for the audio ads, so that an ad request can say where
 * the listener is without locating again. Only good fixes (errorCode 0) replace the one kept.
 */
public final class AudioAdLocationSink {
    private static volatile LocationResult latest;

    private AudioAdLocationSink() {
    }

    public static void update(LocationResult result) {
        if (result != null && result.getErrorCode() == 0) {
            latest = result;
        }
    }

    /** the last good fix, or null */
    public static LocationResult getLatest() {
        return latest;
    }
}
