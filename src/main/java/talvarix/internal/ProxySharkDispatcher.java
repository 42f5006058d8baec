/*
 * Lazily created singleton whose report sends bundles straight to RemoteCaller with arguments 1, 1
 * instead of going through a session. Its handler follows the same retry scheme against
 * RemoteService with arguments 1, 1.
 */
package talvarix.internal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * Dispatches commands to the proxy remote target.
 */
@SdkMark(code = 58)
public class ProxySharkDispatcher extends BaseDispatcher {

    private static volatile ProxySharkDispatcher instance;

    /**
     * Handler used for retries on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            if (msg.what != 1) {
                return;
            }
            // Attempt counter carried in arg2. Retries stop once the next count would pass 7, with
            // a 300 ms delay between tries.
            int nextArg2 = msg.arg2 + 1;
            Bundle message = (Bundle) msg.obj;
            int result = ServiceRegistry.get(RemoteService.class).invoke(1, 1, message, new Bundle());
            if (result != 0 && nextArg2 <= 7) {
                Message retry = ProxySharkDispatcher.this.handler.obtainMessage(1, 0, nextArg2, message);
                ProxySharkDispatcher.this.handler.sendMessageDelayed(retry, 300L);
            }
        }
    };

    static {
        SdkLoadIndicator_58.trigger();
    }

    private ProxySharkDispatcher() {
    }

    /**
     * Double-checked locking on the volatile field keeps the instance single across threads.
     */
    public static ProxySharkDispatcher getInstance() {
        if (instance == null) {
            synchronized (ProxySharkDispatcher.class) {
                if (instance == null) {
                    instance = new ProxySharkDispatcher();
                }
            }
        }
        return instance;
    }

    @Override
    public final void enqueue(Bundle message) {
        // Queued messages are dropped.
    }

    @Override
    public final void report(Bundle message) {
        // Sends directly and synchronously on the calling thread, with no retry.
        ServiceRegistry.get(RemoteCaller.class).send(1, 1, message);
    }
}
