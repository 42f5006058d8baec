/*
 * Runs only the last action submitted within a delay window: each debounce call cancels the
 * current Timer and schedules its action on a new Timer. The static timer field always names the
 * newest Timer, and debounce and the firing task both touch it under the INSTANCE lock.
 */
package com.zaltatro.android.app.remixflutter.bridge2;

import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import sdk.SdkMark;

public final class Debouncer {
    public static final Debouncer INSTANCE=new Debouncer();
    /**
     * Static, so every caller shares one pending schedule, even though it is written through the
     * instance setter.
     */
    private static Timer timer;
    private Debouncer(){

    }

    public final void setTimer(@Nullable Timer timer) {
        this.timer = timer;
    }
    @SdkMark(code = 529)
    public static final class DebounceTask extends TimerTask{
        final Function0<Unit> doThing;
        final long delay;
        Timer owner;
        public DebounceTask(Function0<Unit> doThing,long delay){
            this.doThing=doThing;
            this.delay=delay;
        }
        @Override
        public void run() {
            doThing.invoke();
            synchronized (Debouncer.INSTANCE) {
                // A newer debounce call may already have replaced timer; clearing only when it
                // still equals owner keeps that newer schedule alive.
                if (timer == owner) {
                    Debouncer.INSTANCE.setTimer(null);
                }
            }
            if (owner != null) {
                // Cancelling from inside the task lets this run finish and then ends the Timer's
                // thread.
                owner.cancel();
            }
        }
    }

    /**
     * @param delay 延迟时间(毫秒), 期间只处理最后一次的 doThing
     * @param doThing 要执行的操作
     */
    public final synchronized void debounce(long delay,@NotNull Function0<Unit> doThing){
        if (timer!=null) {
            // Cancelling drops the previous pending action; if that action is already running, it
            // still finishes.
            timer.cancel();
        }
        Timer _timer=new Timer();
        DebounceTask task=new DebounceTask(doThing,delay);
        task.owner=_timer;
        _timer.schedule(task,delay);
        timer=_timer;
    }
    public static /* synthetic */ void debounce$default(Debouncer debouncer, long delay, Function0 function0, int mask, Object o) {
        // Bit 1 of mask means the caller left delay out, so 500 ms is used; for example mask 1
        // with delay 0 schedules after 500 ms.
        if ((mask & 1) != 0) {
            delay = 500;
        }
        debouncer.debounce(delay, function0);
    }
}
