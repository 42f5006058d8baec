/* Stand-in for part of the bundled ad SDK, which is not in the first commit: no ad core (plug-in) is ever loaded, so ads report errors instead of showing. */
package com.qq.e.comm;

import android.content.Context;
import android.content.pm.PackageManager;

import com.qq.e.comm.util.AdError;

/** The ad SDK's manifest check and its error codes. */
public final class FlowZoneUtils {
    private FlowZoneUtils() {
    }

    /** Whether the app may use the network, which every ad needs. */
    public static boolean checkManifest(Context context) {
        return context != null && context.checkCallingOrSelfPermission("android.permission.INTERNET")
                == PackageManager.PERMISSION_GRANTED;
    }

    public static AdError toAdError(int code) {
        String msg;
        switch (code) {
            case 2001:
                msg = "The ad core could not be started";
                break;
            case 4002:
                msg = "Required Activity/Service/Permission not declared in AndroidManifest.xml";
                break;
            default:
                msg = "Ad error " + code;
                break;
        }
        return new AdError(code, msg);
    }

    public static AdError getAdError(int code) {
        return toAdError(code);
    }
}
