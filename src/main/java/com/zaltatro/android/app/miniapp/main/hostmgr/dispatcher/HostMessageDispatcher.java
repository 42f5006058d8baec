package com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher;

import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;

import com.zaltatro.android.app.miniapp.main.event.MiniAppCallback;
import com.zaltatro.android.app.miniapp.main.hostmgr.MiniAppProcessManager;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.action.CopyCommandHandler;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.command.MiniAppCommandDispatcher;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.finish.FinishActivityDispatcher;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.game.GameHostDispatcher;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.location.LocationHandler;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.share.ShareHandler;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.speed.PlaybackSpeedDispatcher;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.taskfloat.TaskFloatDispatcher;
import com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher.user.UserInfoDispatcher;
import com.zaltatro.android.app.miniapp.main.statistics.StatisticsHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.ipc.peripheral.BinderCarrier;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes the messages between the host process and the mini-app (KMA) processes to the
 * {@link MessageDispatcher2} that lists their code.
 * <ul>
 * <li>A KMA's message to the host ({@link #dispatchFromKma}) goes to the dispatcher's
 * handleMessage and handleAsyncMessage; the reply, now or later, goes back to that KMA under the
 * message's code, where its KmaMessenger hands it to the callback the sender registered.</li>
 * <li>The host's message to a KMA travels wrapped in a {@link #WHAT_HOST_REQUEST} message
 * ({@link #wrap}); the KMA unwraps it here ({@link #dispatch}) and gives it to the dispatcher's
 * handleQuery and handleAsyncQuery, whose reply goes back through the host's callback binder.</li>
 * </ul>
 * A dispatcher serves each of its codes in one of the two methods; the other does nothing for it.
 */
public class HostMessageDispatcher {

    /** The code of a host request to a KMA; the KMA's activity hands it here. */
    public static final int WHAT_HOST_REQUEST = 65539;
    private static final String KEY_WHAT = "key_host_request_what";
    private static final String KEY_DATA = "key_host_request_data";
    private static final String KEY_CALLBACK = "key_host_request_callback";

    private final List<MessageDispatcher2> dispatchers = new ArrayList<>();

    private static class InstanceHolder {
        static final HostMessageDispatcher INSTANCE = new HostMessageDispatcher();
    }

    public static HostMessageDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private HostMessageDispatcher() {
        dispatchers.add(new GameHostDispatcher());
        dispatchers.add(new UserInfoDispatcher());
        dispatchers.add(new ShareHandler());
        dispatchers.add(new LocationHandler());
        dispatchers.add(new TaskFloatDispatcher());
        dispatchers.add(new MiniAppCommandDispatcher());
        dispatchers.add(new CopyCommandHandler());
        dispatchers.add(new FinishActivityDispatcher());
        dispatchers.add(new PlaybackSpeedDispatcher());
        dispatchers.add(new StatisticsHandler());
    }

    /** The dispatcher that lists the code; null when none does. */
    public MessageDispatcher2 find(int what) {
        for (MessageDispatcher2 dispatcher : dispatchers) {
            if (dispatcher.canHandle(what)) {
                return dispatcher;
            }
        }
        return null;
    }

    /**
     * Host side: a message of the KMA whose activity class is kmaClassName. False when no
     * dispatcher lists its code.
     */
    public boolean dispatchFromKma(final String kmaClassName, final int what, Bundle data) {
        MessageDispatcher2 dispatcher = find(what);
        if (dispatcher == null) {
            if (DebugLog.isEnabled) {
                DebugLog.debug("kg_miniapp", "no host dispatcher for " + what);
            }
            return false;
        }
        Message reply = dispatcher.handleMessage(what, data);
        if (reply != null) {
            MiniAppProcessManager.getInstance().sendKMAMessage(what, kmaClassName, reply);
        }
        dispatcher.handleAsyncMessage(new MiniAppCallback.Stub() {
            @Override
            public boolean handleMsg(Message message) {
                return message != null
                        && MiniAppProcessManager.getInstance().sendKMAMessage(what, kmaClassName, message);
            }
        }, what, data);
        return true;
    }

    /** KMA side: a host request wrapped by {@link #wrap}. */
    public void dispatch(Message msg) {
        Bundle wrapped = msg.getData();
        wrapped.setClassLoader(BinderCarrier.class.getClassLoader());
        int what = wrapped.getInt(KEY_WHAT);
        Bundle data = wrapped.getBundle(KEY_DATA);
        if (data == null) {
            data = new Bundle();
        }
        data.setClassLoader(BinderCarrier.class.getClassLoader());
        BinderCarrier carrier = wrapped.getParcelable(KEY_CALLBACK);
        MiniAppCallback callback = carrier == null ? null : MiniAppCallback.Stub.asInterface(carrier.getBinder());
        if (callback == null) {
            // The host waits for no answer: replies are dropped.
            callback = new MiniAppCallback.Stub() {
                @Override
                public boolean handleMsg(Message message) {
                    return false;
                }
            };
        }
        MessageDispatcher2 dispatcher = find(what);
        if (dispatcher == null) {
            return;
        }
        Message reply = dispatcher.handleQuery(what, data);
        if (reply != null) {
            try {
                callback.handleMsg(reply);
            } catch (RemoteException e) {
                DebugLog.printException(e);
            }
        }
        dispatcher.handleAsyncQuery(callback, what, data);
    }

    /**
     * Host side: wraps a request for a KMA (its code and data) with the binder that carries the
     * KMA's answer back; callback null asks no answer.
     */
    public static Message wrap(Message request, MiniAppCallback callback) {
        Bundle wrapped = new Bundle();
        wrapped.putInt(KEY_WHAT, request.what);
        wrapped.putBundle(KEY_DATA, request.getData());
        if (callback != null) {
            wrapped.putParcelable(KEY_CALLBACK, new BinderCarrier(callback.asBinder()));
        }
        Message message = Message.obtain();
        message.what = WHAT_HOST_REQUEST;
        message.setData(wrapped);
        return message;
    }
}
