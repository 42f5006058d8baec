package talvarix.internal;

import android.os.Bundle;

import sdk.SdkMark;

/**
 * Carries a session's Bundles between the SDK's processes. A client process's ProcessProxy sends
 * its requests and push registrations (send), which go to the main process (enqueue, e.g.
 * MainSharkDispatcher's retried call); the main process's forwarders send results and pushes back
 * (sendNotify), which go to the client (report, e.g. ProxySharkDispatcher's call to RemoteCaller).
 */
@SdkMark(code = 58)
public abstract class BaseDispatcher {
    /** Hands a request Bundle to the main process. */
    public abstract void enqueue(Bundle message);

    /** Hands a result or push Bundle to the process that waits for it. */
    public abstract void report(Bundle message);

    public final void send(Bundle message) {
        enqueue(message);
    }

    public final void sendNotify(Bundle message) {
        report(message);
    }
}
