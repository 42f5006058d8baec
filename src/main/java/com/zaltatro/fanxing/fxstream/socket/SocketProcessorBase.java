/*
 * Moves received socket packets off the receiving thread. onPacketReceived adds each packet to
 * dataQueue and posts message 0 to a private HandlerThread, where handleMessage calls the
 * subclass's processQueue. startThread must run first, because enqueue drops packets while not
 * running. stopThread discards both queues and any pending drain.
 */
package com.zaltatro.fanxing.fxstream.socket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zaltatro.fanxing.allinone.base.net.socket.handler.SocketPacketHandler;
import com.zaltatro.fanxing.allinone.base.net.socket.connection.Connection;
import com.zaltatro.fanxing.allinone.base.net.response.Envelope;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SocketProcessorBase extends SocketPacketHandler implements Handler.Callback {

    /**
     * 用工作线程来处理
     */
    protected HandlerThread handlerThread = null;
    protected Handler handler;//在工作线程里
    /**
     * Both queues are created from field initializers, so overrides of the create methods run
     * before any subclass field is set.
     */
    protected Queue spareQueue = createSpareQueue();
    protected Queue dataQueue = createDataQueue();
    protected AtomicBoolean running = new AtomicBoolean(false);

    public void startThread() {
        // getAndSet makes repeated starts a no-op; only the first call after a stop creates a new
        // thread and handler.
        if (running.getAndSet(true)) {
            return;
        }
        handlerThread = new HandlerThread("SocketProcessor");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
    }

    public void stopThread() {
        if (!running.getAndSet(false)) {
            return;
        }
        if (handler != null) {
            // Removes any pending drain message so processQueue is not run after stopping.
            handler.removeCallbacksAndMessages(null);
        }
        if (handlerThread != null) {
            try {
                //这里并不会等待未执行完的任务
                handlerThread.quit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dataQueue.clear();
        spareQueue.clear();
    }

    protected void enqueue(Object packet) {
        if (!running.get()) {
            return;
        }
        dataQueue.add(packet);
        scheduleDrain();
    }

    protected void scheduleDrain() {
        // At most one drain message is pending at a time, so several packets can share one
        // processQueue call, which therefore has to empty the queue rather than take one item.
        if (isThreadAlive() && !handler.hasMessages(0)) {
            handler.sendEmptyMessage(0);
        }
    }

    protected boolean isThreadAlive() {
        return handler != null && handlerThread != null && handlerThread.isAlive();
    }

    @Override
    public void onPacketReceived(Connection fxMessage, Envelope pdu) {
        enqueue(pdu);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            processQueue();
        }
        // Returning true marks the message handled, so the Handler's own handleMessage is not
        // called.
        return true;
    }

    protected Queue createDataQueue() {
        return new ConcurrentLinkedQueue();
    }

    protected Queue createSpareQueue() {
        return new ConcurrentLinkedQueue();
    }

    protected abstract void processQueue();
}
