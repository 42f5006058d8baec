package talvarix.internal;

import android.os.Bundle;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * Handles command 2 by passing the payload to the main-slot session.
 */
@SdkMark(code = 58)
public final class ProxyCommandHandler implements BundleHandler {

    static {
        SdkLoadIndicator_58.trigger();
    }

    /**
     * Creates a handler for proxy-process commands.
     */
    public ProxyCommandHandler() {
    }

    @Override
    public final int onCommand(int category, Bundle payload, Bundle response) {
        // Any category other than 2 returns 5, and no session is touched.
        if (category != 2) {
            return 5;
        }
        // Uses the main slot, creating it with the proxy dispatcher only if it does not exist yet.
        SessionManager.getSession(ProxySharkDispatcher.getInstance(), true).handleRemoteCommand(payload);
        return 0;
    }
}
