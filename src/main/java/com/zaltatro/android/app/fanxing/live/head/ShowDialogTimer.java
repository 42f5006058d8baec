/*
 * Holds one side's countdown and exposure state. ClassifyAlertManager changes its package-private
 * fields directly and posts endTask on a Handler. When endTask runs while the timer is still
 * running and unfinished, it marks the timer finished and posts a ClassifyTryShowDialogEvent
 * carrying this timer's side.
 */
package com.zaltatro.android.app.fanxing.live.head;

import com.zaltatro.android.app.fanxing.live.event.ClassifyTryShowDialogEvent;
import com.zaltatro.common.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class ShowDialogTimer {

    /**
     * endTask checks this flag, so a run after the timer is stopped does nothing.
     */
    volatile boolean running = false;
    boolean finished = false;
    boolean exceeded = false; //判断exposureRoom是否超过
    Set<Integer> roomIds = new HashSet<>();
    boolean paused = false;

    Runnable endTask = new Runnable() {
        @Override
        public void run() {
            if (running && !finished) {
                running = false;
                finished = true;

                if (LogUtil.isDebug) {
                    LogUtil.d("REQ-9317_endTime",new Date().toLocaleString());
                }

                EventBus.getDefault().post(new ClassifyTryShowDialogEvent(fromOut));
            }
        }
    };
    private final boolean fromOut;

    ShowDialogTimer(boolean fromOut) {
        this.fromOut = fromOut;
    }

    /**
     * Returns every field to its initial value, which lets the countdown run again.
     */
    public void reset() {
        running = false;
        finished = false;
        roomIds.clear();
        exceeded = false;
        paused = false;
    }
}
