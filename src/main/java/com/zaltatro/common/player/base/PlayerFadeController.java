package com.zaltatro.common.player.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Fades a player manager's volume: type FADE_IN raises it from 0 to 1, FADE_OUT lowers it from 1
 * to 0 (before a pause or a stop), in STEPS steps over DURATION_MS, after a delay. The listener
 * hears onFadeEnd when a fade has run to its end, onFadeInterrupt when a new fade or release cuts
 * it off.
 */
public class PlayerFadeController {
    public static final int FADE_IN = 1;
    public static final int FADE_OUT = 2;
    static final int STEPS = 10;
    static final long DURATION_MS = 500;

    public interface FadeListener {
        void onFadeEnd();

        void onFadeInterrupt();
    }

    private final BasePlayerManager manager;
    private final Handler handler;
    private FadeListener current;
    private Runnable stepper;

    public PlayerFadeController(Context context, BasePlayerManager manager) {
        this.manager = manager;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : context.getMainLooper());
    }

    public synchronized void startFade(final int fadeType, final FadeListener listener, long delay) {
        cancel(true);
        current = listener;
        stepper = new Runnable() {
            int step = 0;

            @Override
            public void run() {
                step++;
                float v = step / (float) STEPS;
                manager.setVolume(fadeType == FADE_OUT ? 1f - v : v);
                if (step < STEPS) {
                    handler.postDelayed(this, DURATION_MS / STEPS);
                } else {
                    FadeListener l;
                    synchronized (PlayerFadeController.this) {
                        if (stepper != this) {
                            return;
                        }
                        l = current;
                        current = null;
                        stepper = null;
                    }
                    if (l != null) {
                        l.onFadeEnd();
                    }
                }
            }
        };
        handler.postDelayed(stepper, Math.max(0, delay));
    }

    private void cancel(boolean notify) {
        if (stepper != null) {
            handler.removeCallbacks(stepper);
            stepper = null;
        }
        FadeListener l = current;
        current = null;
        if (notify && l != null) {
            l.onFadeInterrupt();
        }
    }

    public synchronized void release() {
        cancel(true);
    }
}
