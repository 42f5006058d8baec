package com.zaltatro.android.audioidentify.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

/**
 * One main-thread clock for the small looping animations of the lists (the live "pulse" bars):
 * each view takes a channel id of its own, registers for it, and posts ticks on it; a tick is
 * handed to the view registered for that channel, which redraws and posts the next one. Views are
 * held weakly, so a view that goes away without stopping is simply dropped.
 */
public class MvPageLoader {

    /** Gets the ticks of its channel; message.what is the channel id. */
    public interface MessageListener {
        void handleMessage(Message message);
    }

    /** The same as MessageListener, under the name the song list views use. */
    public interface Callback extends MessageListener {
    }

    private static final MvPageLoader INSTANCE = new MvPageLoader();

    private final SparseArray<WeakReference<MessageListener>> listeners = new SparseArray<>();
    private int nextChannelId = 1;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MessageListener listener;
            synchronized (listeners) {
                WeakReference<MessageListener> ref = listeners.get(msg.what);
                listener = ref == null ? null : ref.get();
                if (ref != null && listener == null) {
                    listeners.remove(msg.what);
                }
            }
            if (listener != null) {
                listener.handleMessage(msg);
            }
        }
    };

    public static MvPageLoader getInstance() {
        return INSTANCE;
    }

    private MvPageLoader() {
    }

    /** A channel id that no other view has. */
    public synchronized int obtainChannelId() {
        return nextChannelId++;
    }

    public int generateMessageId() {
        return obtainChannelId();
    }

    /** The listener of the channel; a later one replaces it. */
    public void register(int channelId, MessageListener listener) {
        synchronized (listeners) {
            listeners.put(channelId, new WeakReference<>(listener));
        }
    }

    public void registerListener(int channelId, MessageListener listener) {
        register(channelId, listener);
    }

    public void sendMessage(int channelId) {
        handler.sendEmptyMessage(channelId);
    }

    public void sendMessageDelayed(int channelId, long delayMillis) {
        handler.sendEmptyMessageDelayed(channelId, delayMillis);
    }

    /** Drops the ticks of the channel that have not been handed out yet. */
    public void removeMessages(int channelId) {
        handler.removeMessages(channelId);
    }

    public void removeMessage(int channelId) {
        removeMessages(channelId);
    }
}
