package talvarix.internal;

import sdk.SdkMark;

/** Posted to a session's handler when a request goes out: keeps the connection open longer. */
@SdkMark(code = 58)
public final class SessionTask implements Runnable {
    private final SessionManager2 manager;
    private final long timeout;

    public SessionTask(SessionManager2 manager, long timeout) {
        this.manager = manager;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        manager.extend(timeout);
    }
}
