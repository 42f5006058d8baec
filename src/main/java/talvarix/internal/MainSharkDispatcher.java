/*
 * Lazily created singleton that posts bundles to a main-looper handler. The handler forwards each
 * bundle to RemoteService with arguments 1, 2 and retries on failure. Reports go to the main
 * session slot instead.
 */
package talvarix.internal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * Dispatches commands to the main thread handler.
 */
@SdkMark(code = 58)
public class MainSharkDispatcher extends BaseDispatcher {

    private static volatile MainSharkDispatcher instance;

    /**
     * Handler used for retries on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what != 1) {
                return;
            }
            // arg2 counts attempts. enqueue starts it at 0 and each retry carries the next count,
            // so the message with arg2 7 is the last one sent. That gives at most eight
            // invocations, spaced 300 ms apart.
            int nextArg2 = msg.arg2 + 1;
            Bundle message = (Bundle) msg.obj;
            int result = ServiceRegistry.get(RemoteService.class).invoke(1, 2, message, new Bundle());
            if (result != 0 && nextArg2 <= 7) {
                Message retry = MainSharkDispatcher.this.handler.obtainMessage(1, 0, nextArg2, message);
                MainSharkDispatcher.this.handler.sendMessageDelayed(retry, 300L);
            }
        }
    };

    static {
        SdkLoadIndicator_58.trigger();
    }

    private MainSharkDispatcher() {
    }

    /**
     * Double-checked locking on a volatile field, so a caller never sees a partly built instance.
     */
    public static MainSharkDispatcher getInstance() {
        if (instance == null) {
            synchronized (MainSharkDispatcher.class) {
                if (instance == null) {
                    instance = new MainSharkDispatcher();
                }
            }
        }
        return instance;
    }

    @Override
    public final void enqueue(Bundle message) {
        handler.obtainMessage(1, 0, 0, message).sendToTarget();
    }

    @Override
    public final void report(Bundle message) {
        // Uses the main slot, which is created and started with this dispatcher if it is still
        // empty.
        SessionManager.getSession(getInstance(), true).report(message);
    }
}
