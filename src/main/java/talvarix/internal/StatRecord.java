/*
 * Plain mutable holder of counters and a timestamp, all starting at zero, with no behavior of its
 * own.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class StatRecord {
    public int type = 0;
    public int status = 0;
    public int flags = 0;
    public int size = 0;
    public int retries = 0;
    public long timestamp = 0L;

    static {
        SdkLoadIndicator_58.trigger();
    }
}
