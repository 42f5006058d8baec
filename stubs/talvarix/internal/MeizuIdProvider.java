/*
 * Stand-in for a phone maker's open device id service, which can't be had outside that
 * maker's phones. It answers no id (null), so OpenIdHelper falls back to having none.
 */
package talvarix.internal;

import android.content.Context;

public final class MeizuIdProvider {
    private static final MeizuIdProvider INSTANCE = new MeizuIdProvider();

    /** The app id the maker's service is asked with. */
    public String appId = "";

    private MeizuIdProvider() {
    }

    public static MeizuIdProvider getInstance() {
        return INSTANCE;
    }

    public String getId(Context context, String appId) {
        return null;
    }
}
