/*
 * Process-wide singleton holding two Messengers: a local one backed by IpcDispatchHandler and,
 * once setRemoteBinder is called, one wrapping the other process's binder. getLocalBinder exposes
 * the local endpoint to pass to the other side. sendMessage prefers the remote messenger and falls
 * back to the local one, so messages are handled in this process until a remote binder is known.
 */
package com.zaltatro.fanxing.allinone.base.famp.core.ipc;

import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.zaltatro.fanxing.allinone.base.famp.core.ipc.handler.IpcDispatchHandler;

public class IpcHub {

    private Messenger localMessenger;
    private Messenger remoteMessenger;

    public static IpcHub getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        private static final IpcHub INSTANCE = new IpcHub();
    }

    private IpcHub() {
        // Handler's no-argument constructor binds to the current thread's Looper, so the first
        // getInstance call must come from a thread that has one.
        localMessenger = new Messenger(new IpcDispatchHandler());
    }

    public void setRemoteBinder(IBinder remoteBinder) {
        // A null binder is ignored, keeping any earlier remote messenger.
        if (remoteBinder == null) return;
        remoteMessenger = new Messenger(remoteBinder);
    }

    public IBinder getLocalBinder() {
        return localMessenger.getBinder();
    }

    public IBinder getRemoteBinder() {
        return remoteMessenger == null ? null : remoteMessenger.getBinder();
    }

    public void sendMessage(Message message) {
        try {
            Messenger messenger = null;
            if (remoteMessenger != null) {
                messenger = remoteMessenger;
            } else {
                messenger = localMessenger;
            }
            // replyTo is set to the messenger being used, which is the remote one once it exists.
            message.replyTo = messenger;
            // Send failures, such as a dead remote binder, are swallowed and the caller gets no
            // signal.
            messenger.send(message);
        } catch (Exception e) {
            //ignore
        }
    }
}
