/*
 * Stand-in for the dual-SIM SDK's plug-in host framework ("gourd"), which loads the SDK's plug-ins
 * and hands them the host's services. The first commit holds the plug-in side only; no host is
 * here, so no service is ever handed in.
 */
package pelmelix.common.gourd;

import android.os.Bundle;

/** A plug-in action that the host starts and stops. */
public abstract class ActionI {
    public abstract void onStart(Bundle bundle);

    public abstract void onStop();

    public abstract void clean();
}
