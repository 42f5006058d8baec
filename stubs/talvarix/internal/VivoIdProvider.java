/*
 * Stand-in for a phone maker's open device id service, which can't be had outside that
 * maker's phones. It answers no id (null), so OpenIdHelper falls back to having none.
 */
package talvarix.internal;

import android.content.Context;

public final class VivoIdProvider {
    private VivoIdProvider() {
    }

    public static String getId(Context context) {
        return null;
    }
}
