/* Stand-in for the dual-SIM SDK's public API package (dualsim.common), which is not in the first commit: the types through which the host app and the SDK talk. */
package dualsim.common;

import android.content.Context;

/** The data plan ("king card") check of the SIM in use. */
public interface IKingCardInterface {
    interface OnChangeListener {
        void onChanged(OrderCheckResult result);

        void onNetworkChanged(OrderCheckResult result);
    }

    OrderCheckResult getResult();

    void registerOnChangeListener(OnChangeListener listener);

    void unRegisterOnChangeListener(OnChangeListener listener);

    IKcApplyInterface generateApplyInterface(Context context);

    IKcActivationInterface generateActivationInterface(Context context);

    IKcApplyViewer generateApplyViewer(Context context);

    IKcActivationViewer generateActivationView(Context context);

    String getGuid();
}
