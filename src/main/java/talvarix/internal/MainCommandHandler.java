package talvarix.internal;

import android.os.Bundle;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * Handles command 1 by reporting the payload to the proxy-slot session.
 */
@SdkMark(code = 58)
public final class MainCommandHandler implements BundleHandler {

    static {
        SdkLoadIndicator_58.trigger();
    }

    /**
     * Creates a handler for main-process commands.
     */
    public MainCommandHandler() {
    }

    @Override
    public final int onCommand(int category, Bundle payload, Bundle response) {
        // Any category other than 1 returns 5, and no session is touched.
        if (category != 1) {
            return 5;
        }
        // Uses the proxy slot, creating it with the main dispatcher if it has not been started.
        SessionManager.getSession(MainSharkDispatcher.getInstance(), false).report(payload);
        return 0;
    }
}
