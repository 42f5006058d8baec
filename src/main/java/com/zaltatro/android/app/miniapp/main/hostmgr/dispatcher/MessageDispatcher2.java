package com.zaltatro.android.app.miniapp.main.hostmgr.dispatcher;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.zaltatro.android.app.miniapp.main.event.MiniAppCallback;
import com.zaltatro.common.base.FragmentLauncher;

/**
 * Handles, in the host process, the messages a mini app process sends with the codes listed by
 * {@link #getHandledIds()}. A message comes either one way or as a query:
 * <ul>
 * <li>{@link #handleMessage} and {@link #handleQuery} run at once and may return the reply
 * (null: no reply);</li>
 * <li>{@link #handleAsyncMessage} and {@link #handleAsyncQuery} get the caller's callback and
 * answer through it later, when the work is done.</li>
 * </ul>
 */
public abstract class MessageDispatcher2 {

    /** The message codes this dispatcher handles. */
    public abstract int[] getHandledIds();

    /** A one-way message; the reply returned, if any, is sent back to the caller. */
    public abstract Message handleMessage(int what, Bundle data);

    /** A query answered at once with the reply returned (null: nothing to answer). */
    public abstract Message handleQuery(int what, Bundle data);

    /** A one-way message whose result goes back through the callback. */
    public abstract void handleAsyncMessage(MiniAppCallback callback, int what, Bundle data);

    /** A query answered later through the callback. */
    public abstract void handleAsyncQuery(MiniAppCallback callback, int what, Bundle data);

    /** True when this dispatcher handles the code. */
    public boolean canHandle(int what) {
        int[] ids = getHandledIds();
        if (ids != null) {
            for (int id : ids) {
                if (id == what) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A reply with the code and no data. */
    protected Message createMessage(int what) {
        Message message = Message.obtain();
        message.what = what;
        return message;
    }

    /** A reply carrying the bundle. */
    protected Message createMessage(Bundle data) {
        Message message = Message.obtain();
        message.setData(data);
        return message;
    }

    /** A reply whose code is the value (a result code, say). */
    protected Message toMessage(int value) {
        return createMessage(value);
    }

    /** A reply with code 1 for true and 0 for false. */
    protected Message toMessage(boolean value) {
        return createMessage(value ? 1 : 0);
    }

    /** A reply with code 1 carrying the values under "data". */
    protected Message toMessage(int[] values) {
        Bundle data = new Bundle();
        data.putIntArray("data", values);
        Message message = createMessage(data);
        message.what = 1;
        return message;
    }

    /** The activity in front in the host, to show dialogs on; null when there is none. */
    protected Context getContext() {
        return FragmentLauncher.getHostActivity();
    }
}
