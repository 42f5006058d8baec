package talvarix.internal;

import sdk.SdkMark;

/** Lets a fetch that is still marked pending start again once enough minutes have passed. */
@SdkMark(code = 58)
public final class TimeGate {
    private TimeGate() {
    }

    /**
     * True when at least {@code minutes} minutes lie between {@code last} and {@code now}; a clock
     * set backwards counts by its distance too.
     */
    public static boolean isAllowed(long now, long last, int minutes) {
        return Math.abs(now - last) >= minutes * 60000L;
    }
}
