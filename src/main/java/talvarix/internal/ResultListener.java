/*
 * Single-method callback that hands an OrderCheckResult2 to its implementer.
 */
package talvarix.internal;

import sdk.SdkMark;

@SdkMark(code = 58)
public interface ResultListener {
    void onResult(OrderCheckResult2 result);
}
