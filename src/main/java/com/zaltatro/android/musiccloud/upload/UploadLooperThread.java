package com.zaltatro.android.musiccloud.upload;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;

import java.util.ArrayList;
import java.util.List;

/**
 * A looper thread of the cloud uploads (MusicCloudUploadManager runs its upload and its dispatch
 * work on one each). Idle handlers added before start are put on the thread's queue once its
 * looper is ready; later ones go straight to the queue.
 */
public class UploadLooperThread extends HandlerThread {
    private final List<MessageQueue.IdleHandler> pendingIdleHandlers = new ArrayList<MessageQueue.IdleHandler>();
    private MessageQueue queue;

    public UploadLooperThread(String name) {
        super(name);
    }

    public void addIdleHandler(MessageQueue.IdleHandler handler) {
        synchronized (pendingIdleHandlers) {
            if (queue == null) {
                pendingIdleHandlers.add(handler);
                return;
            }
        }
        queue.addIdleHandler(handler);
    }

    @Override
    protected void onLooperPrepared() {
        MessageQueue current = Looper.myQueue();
        synchronized (pendingIdleHandlers) {
            queue = current;
            for (MessageQueue.IdleHandler handler : pendingIdleHandlers) {
                current.addIdleHandler(handler);
            }
            pendingIdleHandlers.clear();
        }
    }
}
