package talvarix.internal;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class TelephonyServiceFetcher {
    static {
        SdkLoadIndicator_58.trigger();
    }

    public static ITelephony getITelephony(Context context) {
        if (SecurityGuard.isBlocked()) {
            return null;
        }
        ITelephony iTelephony = null;
        Method getITelephonyMethod = null;
        try {
            getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony", new Class[0]);
        } catch (SecurityException | NoSuchMethodException ignored) {
        }
        try {
            if (getITelephonyMethod != null) {
                getITelephonyMethod.setAccessible(true);
            }
        } catch (SecurityException ignored) {
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (getITelephonyMethod != null) {
                iTelephony = (ITelephony) getITelephonyMethod.invoke(telephonyManager, new Object[0]);
            }
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignored) {
        }
        return iTelephony;
    }
}
