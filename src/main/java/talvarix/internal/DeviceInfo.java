package talvarix.internal;

import android.content.Context;
import android.telephony.TelephonyManager;

import sdk.SdkMark;

/** The device state a connect report carries: the SIM state (TelephonyManager.SIM_STATE_*). */
@SdkMark(code = 58)
public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static int getState() {
        try {
            Context context = SharkInstance.appContext;
            TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? TelephonyManager.SIM_STATE_UNKNOWN : tm.getSimState();
        } catch (Throwable t) {
            return TelephonyManager.SIM_STATE_UNKNOWN;
        }
    }
}
