/*
 * Keeps an estimated playback position in milliseconds by adding 500 on each tick of a message
 * posted every 500 ms. The ticks run on a dedicated HandlerThread that the constructor starts.
 * start sets running and schedules the first tick. Each tick advances the position under the
 * object lock and reschedules itself only while running is set, so stop ends the chain by clearing
 * the flag and dropping pending messages. setPosition, updatePosition and stopAtPosition overwrite
 * the value from outside, and getPosition reads it under the same lock.
 */
package com.zaltatro.android.app.crossplatform.business;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

//进度定时,500MS同步一次位置
public class PlayPositionTimer {
    private int position = 0;
    private volatile boolean running;

    private HandlerThread handlerThread;
    private HeartBeatHandler heartBeatHandler;

    PlayPositionTimer() {
        handlerThread = new HandlerThread("TimeHandler");
        handlerThread.start();
        // The handler is bound to the new thread's looper, so handleMessage runs off the caller's
        // thread.
        heartBeatHandler = new HeartBeatHandler(handlerThread.getLooper());
    }

    public synchronized void setPosition(int position) {
        this.position = position;
    }

    private class HeartBeatHandler extends SafeHandler {
        public HeartBeatHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                synchronized (PlayPositionTimer.this) {
                    if (running) {
                        // Example: after start at position 0, three ticks (about 1500 ms) leave
                        // the position at 1500.
                        position += 500;
                        scheduleHeartBeat();
                    }
                }
                if (DebugLog.enabled) {
                    DebugLog.verbose("TimeHandler", "PENDING_SEND_HEART_BEAT, running=" + running + ",position=" + position);
                }
            }
        }
    }

    public void start() {
        running = true;
        scheduleHeartBeat();
    }


    public synchronized void stop() {
        running = false;
        if (heartBeatHandler != null) {
            heartBeatHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Both steps happen under one lock, so a tick cannot add 500 between storing the position and
     * stopping.
     */
    public synchronized void stopAtPosition(int position) {
        setPosition(position);
        stop();
    }

    void scheduleHeartBeat() {
        if (heartBeatHandler != null) {
            // Removing the pending tick first keeps at most one queued, so calling this repeatedly
            // does not speed up the clock.
            heartBeatHandler.removeMessages(0);
            heartBeatHandler.sendEmptyMessageDelayed(0, 500L);
        }
    }


    public synchronized int getPosition() {
        return position;
    }

    /**
     * 更新 play position
     *
     * @param newPos 新的播放位置(ms)
     */
    public synchronized void updatePosition(int newPos) {
        //在新位置上追加 500ms 步进和 2000ms 补偿
        position = newPos + 500 + 2000;
        // Restarts the 500 ms wait from now. Example: newPos 10000 becomes 12500. If running is
        // false, the rescheduled tick adds nothing.
        scheduleHeartBeat();
    }

    /**
     * 取消内部的 Handler 心跳
     */
    public void cancelHeartBeat() {
        // Unlike stop, this leaves running unchanged, so a later scheduleHeartBeat (for example
        // through updatePosition) resumes ticking.
        if (heartBeatHandler != null) {
            heartBeatHandler.removeCallbacksAndMessages(null);
        }
    }
}
