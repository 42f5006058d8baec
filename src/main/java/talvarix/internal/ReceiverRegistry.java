/*
 * Holds one-shot broadcast receivers in a concurrent map keyed by action string. When a receiver
 * sees its action, it posts its task to a handler on the common looper and then removes itself.
 * Removing itself also cancels the alarm for that action and unregisters the receiver from the
 * context.
 */
package talvarix.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.concurrent.ConcurrentHashMap;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class ReceiverRegistry {
    public AlarmScheduler manager;
    public ConcurrentHashMap<String, ActionReceiver> receivers = new ConcurrentHashMap<String, ActionReceiver>();
    public Context context = SharkInstance.appContext;
    Handler handler = new Handler(ThreadUtils.getCommonLooper());

    static {
        SdkLoadIndicator_58.trigger();
    }

    public ReceiverRegistry(AlarmScheduler manager) {
        this.manager = manager;
    }

    public final void unregisterAction(String action) {
        // Removing from the map first means a repeated call for the same action finds nothing, so
        // it skips unregisterReceiver, which throws for a receiver that is not registered.
        ActionReceiver receiver = this.receivers.remove(action);
        if (receiver != null) {
            AlarmScheduler.cancelAlarm(this.context, action);
            this.context.unregisterReceiver(receiver);
        }
    }

    @SdkMark(code = 58)
    public final class ActionReceiver extends BaseReceiver {

        private String action;
        private Runnable task;

        private ActionReceiver(String action, Runnable task) {
            this.action = null;
            this.task = null;
            this.action = action;
            this.task = task;
        }

        public ActionReceiver(String action, Runnable task, byte marker) {
            this(action, task);
        }

        @Override
        public final void handleReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (this.action.equals(action)) {
                // With a null task the receiver stays registered. The task is posted before
                // unregistering, so it still runs after the receiver is gone.
                if (this.task != null) {
                    ReceiverRegistry.this.handler.post(this.task);
                    ReceiverRegistry.this.unregisterAction(action);
                }
            }
        }
    }
}
