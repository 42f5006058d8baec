/*
 * Empty class; its only code runs the load indicator when the class loads.
 */
package talvarix.internal;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ConnectReport {
    static {
        SdkLoadIndicator_58.trigger();
    }
}
