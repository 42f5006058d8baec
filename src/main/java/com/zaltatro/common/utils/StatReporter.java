package com.zaltatro.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.zaltatro.common.app.KGCommonApplication;

/**
 * Keeps the device awake for the app's own work: named partial wake locks, and idle timers that
 * hold a wake lock while something plays and let it go a while after it stopped.
 */
public class StatReporter {
    private static final StatReporter INSTANCE = new StatReporter();

    public static StatReporter getInstance() {
        return INSTANCE;
    }

    public WakeLock newWakeLock(String tag) {
        return new WakeLock(tag);
    }

    public IdleTimer createIdleTimer(String tag) {
        return new IdleTimer(tag);
    }

    /** A partial wake lock that is taken once however often acquire is called. */
    public static class WakeLock {
        private final PowerManager.WakeLock lock;

        WakeLock(String tag) {
            Context context = KGCommonApplication.getContext();
            PowerManager pm = context == null ? null : (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            lock = pm == null ? null : pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "remix:" + tag);
            if (lock != null) {
                lock.setReferenceCounted(false);
            }
        }

        public void acquire() {
            if (lock != null && !lock.isHeld()) {
                lock.acquire();
            }
        }

        public void release() {
            if (lock != null && lock.isHeld()) {
                lock.release();
            }
        }

        public boolean isHeld() {
            return lock != null && lock.isHeld();
        }
    }

    /**
     * cancel() marks the owner busy: the wake lock is held and no release is pending.
     * schedule(ms) lets the lock go once the owner has stayed idle that long; release() at once.
     */
    public static class IdleTimer {
        private final WakeLock wakeLock;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable expire = new Runnable() {
            @Override
            public void run() {
                wakeLock.release();
            }
        };

        IdleTimer(String tag) {
            wakeLock = new WakeLock(tag);
        }

        public void cancel() {
            handler.removeCallbacks(expire);
            wakeLock.acquire();
        }

        public void schedule(long delayMs) {
            handler.removeCallbacks(expire);
            handler.postDelayed(expire, delayMs);
        }

        public void release() {
            handler.removeCallbacks(expire);
            wakeLock.release();
        }

        public boolean isHeld() {
            return wakeLock.isHeld();
        }
    }
}
