/*
 * Wraps the base play queue so that an external Hooker, once set, answers the index, count, size
 * and play-mode queries instead of the queue's own state. Each overridden getter first asks the
 * private TimedHooker. TimedHooker runs the real hooker call on the shared background executor and
 * waits up to three seconds. On a timeout or error it falls back to the hooker's default index and
 * reports the error back to the hooker asynchronously. When no hooker is set, or the timed path
 * itself throws, the getter falls through to the base implementation, most of them under the
 * queue's monitor. Passing null to setHooker restores the base behaviour.
 */
package com.zaltatro.common.player.base;

import android.util.Log;

import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.service.util.ServiceLog;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class ExtendedPlayQueue<T> extends PlayQueue<T> {

    /**
     * Logs only when the hooker actually changes, so repeated calls with the same instance stay
     * quiet; the volatile write makes the new hooker visible to getter threads.
     */
    public void setHooker(Hooker pvHooker) {
        if (pvHooker != mTimedHooker.delegate) {
            ServiceLog.info("ExtendedPlayQueue", "setHooker: "+ pvHooker);
        }
        mTimedHooker.delegate = pvHooker;
    }

    @Override
    public int getCurrentIndex() {
        // A hooker result wins even when it is the fallback default from a timeout. Only an
        // exception escaping TimedHooker, such as one thrown by getDefaultIndex, reaches the catch
        // and the base value; the other getters below follow the same pattern.
        if (mTimedHooker.isHookerSet()) {
            try {
                return mTimedHooker.getCurrentIndex();
            } catch (Exception e) { e.printStackTrace(); }
        }
        synchronized (this) {
            return super.getCurrentIndex();
        }
    }

    @Override
    public int getNextIndex() {
        if (mTimedHooker.isHookerSet()) {
            try {
                return mTimedHooker.getNextIndex();
            } catch (Exception e) { e.printStackTrace(); }
        }
        synchronized (this) {
            return super.getNextIndex();
        }
    }

    @Override
    public int getCount() {
        if (mTimedHooker.isHookerSet()) {
            try {
                return mTimedHooker.getCount();
            } catch (Exception e) { e.printStackTrace(); }
        }
        return super.getCount();
    }

    @Override
    public int getPlayMode() {
        if (mTimedHooker.isHookerSet()) {
            try {
                return mTimedHooker.getPlayMode();
            } catch (Exception e) { e.printStackTrace(); }
        }
        synchronized (this) {
            return super.getPlayMode();
        }
    }

    @Override
    public int getSize() {
        if (mTimedHooker.isHookerSet()) {
            try {
                return mTimedHooker.getSize();
            } catch (Exception e) { e.printStackTrace(); }
        }
        return super.getSize();
    }

    @Override
    public int getPreviousIndex() {
        if (mTimedHooker.isHookerSet()) {
            try {
                return mTimedHooker.getPreviousIndex();
            } catch (Exception e) { e.printStackTrace(); }
        }
        synchronized (this) {
            return super.getPreviousIndex();
        }
    }

    public interface Hooker {
        int getCurrentIndex();
        int getNextIndex();
        int getCount();
        int getPlayMode();
        int getSize();
        int getPreviousIndex();
        int getDefaultIndex();
        void onHookerError(Exception e);
    }

    /**
     * Adapter that bounds each delegate query to three seconds. All six query methods share the
     * same fallback, the delegate's getDefaultIndex.
     */
    private static class TimedHooker implements Hooker {

        /**
         * Read by getter threads and written by setHooker; null means the queue answers from its
         * own state.
         */
        private volatile Hooker delegate;

        public boolean isHookerSet() {
            return this.delegate != null;
        }

        // 在后台线程调用 hooker，3 秒内没有结果或出错时返回默认值
        private <T> T callWithTimeout(final Callable<T> proc, T defVal) {
            if (delegate == null) throw new NullPointerException();
            FutureTask<T> futureTask = new FutureTask<T>(proc);
            BackgroundExecutor.getInstance().execute(futureTask);
            // defVal was computed by the caller on its own thread before this method ran, so
            // getDefaultIndex itself is not time-limited.
            T result = defVal;
            try {
                // Blocks the calling thread for up to three seconds. A timeout, an interrupt or an
                // exception thrown inside the delegate all land in the catch, which logs it,
                // passes it to onHookerError and leaves result at defVal. Example: a delegate
                // taking five seconds makes getNextIndex return the default index after three.
                result = futureTask.get(3, TimeUnit.SECONDS);
            } catch (Exception e) {
                ServiceLog.error("ExtendedPlayQueue", "Hooker["+delegate+"] err: "+ Log.getStackTraceString(e));
                onHookerError(e);
            }
            return result;
        }

        @Override
        public int getCurrentIndex() {
            // The anonymous Callable reads delegate when it runs on the executor thread, not when
            // it is created.
            return callWithTimeout(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return delegate.getCurrentIndex();
                }
            }, getDefaultIndex());
        }

        @Override
        public int getNextIndex() {
            return callWithTimeout(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return delegate.getNextIndex();
                }
            }, getDefaultIndex());
        }

        @Override
        public int getCount() {
            return callWithTimeout(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return delegate.getCount();
                }
            }, getDefaultIndex());
        }

        @Override
        public int getPlayMode() {
            return callWithTimeout(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return delegate.getPlayMode();
                }
            }, getDefaultIndex());
        }

        @Override
        public int getSize() {
            return callWithTimeout(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return delegate.getSize();
                }
            }, getDefaultIndex());
        }

        @Override
        public int getPreviousIndex() {
            return callWithTimeout(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    return delegate.getPreviousIndex();
                }
            }, getDefaultIndex());
        }

        @Override
        public int getDefaultIndex() {
            return delegate.getDefaultIndex();
        }

        @Override
        public void onHookerError(final Exception e) {
            // Copies the delegate first, so the queued callback reaches the hooker that failed
            // even if setHooker replaces or clears it before the runnable runs. Running it on the
            // executor keeps the caller from waiting on the hooker's error handling.
            final Hooker hooker = delegate;
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    hooker.onHookerError(e);
                }
            });
        }
    }

    /**
     * One adapter lives for the queue's lifetime; setHooker swaps only its delegate.
     */
    private TimedHooker mTimedHooker = new TimedHooker();
}
