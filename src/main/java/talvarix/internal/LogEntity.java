package talvarix.internal;

import sdk.SdkMark;

/** How adapter report entries are stored: as outgoing entries, not private to the process. */
@SdkMark(code = 58)
public final class LogEntity {
    /** Outgoing: kept to be sent to the server. */
    public static final int DIR = 1;
    public static final boolean IS_PRIVATE = false;

    private LogEntity() {
    }
}
