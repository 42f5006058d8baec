/*
 * Process-wide singleton that carries Messages between the currently bound mini-app activity and
 * the host through a pair of Messengers, which bind sets and unbind clears. Outgoing messages go
 * through sendMsgAtCurrent, which stamps the activity class name and posts to the server
 * Messenger. sendWithCallback and sendMessage also register a one-shot callback keyed by the
 * message's what. Incoming messages reach dispatchMessage, which looks up callbacks by the int
 * stored under "key_host_msg_what_callback". A reply therefore reaches a callback only if it
 * carries the original what in that key.
 */
package com.zaltatro.android.app.miniapp.main.process;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.ipc.peripheral.BinderCarrier;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class KmaMessenger {

    private Messenger serverMessenger, clientMessenger;
    /**
     * Callbacks per message type; copy-on-write lists let dispatchMessage remove a callback while
     * it is iterating over the same list.
     */
    private Map<Integer, CopyOnWriteArrayList<MessageCallback>> callbacks = new ConcurrentHashMap<>();
    /**
     * Callbacks to drop after the first reply they handle; ones added only through
     * addCallbackListener stay registered until removed elsewhere.
     */
    private final Set<MessageCallback> oneShotCallbacks = Collections.newSetFromMap(new ConcurrentHashMap<MessageCallback, Boolean>());
    private KMAParentActivity activity;

    void bind(KMAParentActivity activity, Messenger client, Messenger server) {
        this.activity = activity;
        this.clientMessenger = client;
        this.serverMessenger = server;
    }

    /**
     * Clears only when the caller is the activity that last bound, so a late unbind from an older
     * activity does not wipe a newer binding.
     */
    void unbind(KMAParentActivity activity) {
        if (this.activity == activity) {
            clientMessenger = serverMessenger = null;
            this.activity = null;
        }
    }

    void dispatchMessage(Message msg) {
        final Bundle data = msg.getData();
        // Set before any value is read so that parcelled BinderCarrier objects in the bundle can
        // be unmarshalled with the right class loader.
        data.setClassLoader(BinderCarrier.class.getClassLoader());
        if (data.containsKey("key_host_msg_what_callback")) {
            int key = msg.getData().getInt("key_host_msg_what_callback");
            AppUtils.assertKmaProcess(KGCommonApplication.isKmaProcess());
            CopyOnWriteArrayList<MessageCallback> callbacks = this.callbacks.get(key);

            if (callbacks != null) {
                for (MessageCallback callback : callbacks) {
                    try {
                        // The first callback that returns true consumes the message and stops the
                        // loop; a RemoteException from one callback is printed and the next one
                        // gets a try.
                        if (callback.handleMessage(msg)) {
                            if (oneShotCallbacks.remove(callback)) callbacks.remove(callback);
                            break;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public boolean sendWithCallback(Message message, MessageCallback callback) {
        if (DebugLog.enabled) {
            DebugLog.log("kg_miniapp", "addHostCallbackListener: " + message.what);
        }
        // Throws IllegalArgumentException if this same callback instance is already registered for
        // this what.
        this.addCallbackListener(message.what, callback);
        if (callback != null) oneShotCallbacks.add(callback);
        boolean sent = sendMsgAtCurrent(message);
        // Undoes the registration when the send fails, so the callback does not stay listed for a
        // reply that will not come.
        if (!sent && callback != null) removeOneShot(message.what, callback);
        return sent;
    }

    private void removeOneShot(int type, MessageCallback callback) {
        oneShotCallbacks.remove(callback);
        CopyOnWriteArrayList<MessageCallback> list = this.callbacks.get(type);
        if (list != null) list.remove(callback);
    }

    public String getActivityClassName() {
        return activity == null ? null : activity.getClass().getName();
    }

    public Context getContext() {
        return activity;
    }

    public boolean sendMsgAtCurrent(Message message) {
        // Null before bind or after unbind; bind and unbind set and clear activity together with
        // it, so activity is non-null inside this branch.
        if (serverMessenger != null) {
            try {
                Bundle data = message.getData();
                if (data == null)
                    message.setData(data = new Bundle());
                data.putString("key_kma_classname", activity.getClass().getName());
                message.replyTo = serverMessenger;
                serverMessenger.send(message);
                if (DebugLog.enabled)
                    DebugLog.log("kg_miniapp", "sendMsgAtCurrent message: " + message.toString());
                return true;
            } catch (RemoteException e) {
                DebugLog.logException(e);
                if (DebugLog.enabled)
                    DebugLog.logWarn("kg_miniapp", "send msg to host failed..........");
                return false;
            }
        }
        return false;
    }

    public boolean sendMessage(int action, Bundle bundle, MessageCallback callback) {
        Message message = Message.obtain();
        message.what = action;
        message.setData(bundle);
        return sendWithCallback(message, callback);
    }

    /**
     * 注册对应消息类型的回调，同一回调不可重复注册
     */
    public void addCallbackListener(int type, MessageCallback callback) {
        // A null callback is ignored, which lets sendWithCallback and sendMessage pass one through
        // without checking.
        if (callback == null)
            return;
        CopyOnWriteArrayList<MessageCallback> callbacks = this.callbacks.get(type);
        if (callbacks == null)
            this.callbacks.put(type, callbacks = new CopyOnWriteArrayList<>());
        else {
            for (MessageCallback callback1 : callbacks) {
                // Compares by reference: registering the same instance twice for one type throws,
                // while registering it under a different type is allowed.
                if (callback1 == callback)
                    throw new IllegalArgumentException("callback listener was exists");
            }
        }
        callbacks.add(callback);
    }

    private KmaMessenger() {
    }

    private static class SingletonHolder {
        static KmaMessenger instance = new KmaMessenger();
    }

    public static KmaMessenger getInstance() {
        return SingletonHolder.instance;
    }
}
