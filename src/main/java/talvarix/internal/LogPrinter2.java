/*
 * Abstract sink taking a numeric level, a tag and message text per log line.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
abstract class LogPrinter2 
{
    static {
        SdkLoadIndicator_58.trigger();
    }
    abstract void print(final int p0, final String p1, final String p2);
}
