package talvarix.internal;

import sdk.SdkMark;

/**
 * Keeps conch pulls of one command apart: a pull is allowed once ten minutes have passed since the
 * last pull time recorded for it (under "sp_c_lpt" and the id), or when none is recorded.
 */
@SdkMark(code = 58)
public final class RequestGate {
    static final long MIN_INTERVAL_MS = 10 * 60 * 1000L;

    private RequestGate() {
    }

    public static boolean allow(int cmdId) {
        try {
            long last = ServiceRegistry.get(PrefsProvider.class).getPrefs()
                    .getLong("sp_c_lpt".concat(String.valueOf(cmdId)), 0L);
            return last <= 0 || Math.abs(System.currentTimeMillis() - last) >= MIN_INTERVAL_MS;
        } catch (Throwable e) {
            // no preferences yet: nothing recorded, so the pull goes ahead
            return true;
        }
    }
}
