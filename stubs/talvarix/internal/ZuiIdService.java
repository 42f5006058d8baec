/*
 * Stand-in for a phone maker's open device id service, which can't be had outside that
 * maker's phones. It answers no id (null), so OpenIdHelper falls back to having none.
 */
package talvarix.internal;

import android.content.Context;
import android.content.ServiceConnection;
import android.util.Log;

public final class ZuiIdService {
    /** Told once the service is connected. */
    public interface ZuiCallback<T> {
        void onResult(ZuiIdService service);
    }

    public Context context;
    public ZuiCallback<String> callback;
    public ServiceConnection connection;

    public static void log(String message) {
        Log.d("ZuiIdService", message);
    }

    public String getDeviceId() {
        return null;
    }
}
