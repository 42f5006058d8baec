/*
 * Log sink that drops every line; LogUtil uses it whenever debug logging is off.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
final class NoOpLogPrinter extends LogPrinter2
{
    static {
        SdkLoadIndicator_58.trigger();
    }

    @Override
    public final void print(final int n, final String s, final String s2) {
    }
}
