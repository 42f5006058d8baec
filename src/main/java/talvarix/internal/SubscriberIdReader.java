/*
 * Reads the default SIM's subscriber id through TelephonyManager. It returns null when the call
 * throws, such as with a null context or a missing permission.
 */
package talvarix.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class SubscriberIdReader {
    static {
        SdkLoadIndicator_58.trigger();
    }

    @SuppressLint({"MissingPermission"})
    public static String getSubscriberId3(Context context) {
        String subscriberId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
            subscriberId = tm.getSubscriberId();
            return subscriberId;
        } catch (Throwable e) {
            return subscriberId;
        }
    }
}
