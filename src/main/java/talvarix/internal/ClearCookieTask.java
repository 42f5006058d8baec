package talvarix.internal;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import sdk.SdkMark;

@SdkMark(code = 58)
final class ClearCookieTask implements Runnable {

    final JsBridge2 bridge;
    final String action;
    final String sessionId;
    final int callbackId;

    ClearCookieTask(JsBridge2 bridge, String action, String sessionId, int callbackId) {
        this.bridge = bridge;
        this.action = action;
        this.sessionId = sessionId;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        try {
            if (Build.VERSION.SDK_INT >= 9) {
                CookieSyncManager.createInstance(bridge.context);
                CookieManager.getInstance().removeAllCookie();
                CookieSyncManager.getInstance().sync();
            }
        } catch (Throwable t) {
            bridge.sendError(this.sessionId, this.callbackId, "invoke " + this.action + "exception: " + t.getMessage());
        }
    }
}
