/*
 * Stand-in for the dual-SIM SDK's plug-in host framework ("gourd"), which loads the SDK's plug-ins
 * and hands them the host's services. The first commit holds the plug-in side only; no host is
 * here, so no service is ever handed in.
 */
package pelmelix.common.gourd;

import android.content.Context;

/** The host's environment: its context and the services it hands to plug-ins. */
public final class GourdEnv {
    private static final GourdEnv INSTANCE = new GourdEnv();

    private GourdEnv() {
    }

    public static GourdEnv getInstance() {
        return INSTANCE;
    }

    /** Null: no host has started the plug-in. */
    public Context getHostContext() {
        return null;
    }

    /** Null: no host service is registered. */
    public <T> T getService(Class<T> type) {
        return null;
    }

    /** Whether a plug-in built for interface version sVersion runs on this host: no host, none does. */
    public static boolean isSupport(int sVersion) {
        return false;
    }
}
