/*
 * Stand-in for a phone maker's open device id service, which can't be had outside that
 * maker's phones. It answers no id (null), so OpenIdHelper falls back to having none.
 */
package talvarix.internal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Tells the service's callback once the bind connects. */
public final class ZuiServiceConnection implements ServiceConnection {
    private final ZuiIdService service;

    public ZuiServiceConnection(ZuiIdService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (service.callback != null) {
            service.callback.onResult(service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
