/*
 * Routes two bundle messages that carry an OrderCheckResult under the key "state" to
 * KingCardController: 0x20000011 goes to dispatchChanged and 0x20000012 goes to
 * dispatchNetworkChanged, both with false as the second argument. It returns 0 for these flags
 * even when the bundle has no state, and 5 for any other flag.
 */
package talvarix.internal;

import android.os.Bundle;

import dualsim.common.OrderCheckResult;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class OrderStateHandler implements BundleHandler {
    static {
        SdkLoadIndicator_58.trigger();
    }

    @Override
    public int dispatch(int flags, Bundle data, Bundle reply) {
        int result = 0;
        switch (flags) {
            case 0x20000011: {
                OrderCheckResult orderCheckResult = (OrderCheckResult) data.getParcelable("state");
                if (orderCheckResult != null) {
                    KingCardController.getInstance().dispatchChanged(orderCheckResult, false);
                }

                    return result;
            }case 0x20000012: {
                OrderCheckResult orderCheckResult = (OrderCheckResult) data.getParcelable("state");
                if (orderCheckResult != null) {
                    KingCardController.getInstance().dispatchNetworkChanged(orderCheckResult, false);
                }

                    return result;
            }
        }

        return 5;
    }
}
