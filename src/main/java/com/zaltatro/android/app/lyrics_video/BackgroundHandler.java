/*
 * Runs a dedicated looper thread and delivers messages posted through sendEmptyMessage and
 * sendMessage to the subclass's handleMessage on that thread. The constructor starts the thread at
 * once, so the handler exists before any send. quit drops all pending messages and callbacks, then
 * stops the looper, using quitSafely on API 18 and later.
 */
package com.zaltatro.android.app.lyrics_video;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

public abstract class BackgroundHandler implements Handler.Callback {
    protected LooperThread thread;
    protected Handler handler;

    public BackgroundHandler() {
        startThread();
    }

    /**
     * Called from the base constructor, so getThreadName runs before any subclass field is
     * assigned and must not depend on one.
     */
    private void startThread() {
        thread = new LooperThread(getThreadName(), this);
        thread.start();
        handler = thread.getHandler();
    }


    public void quit() {
        handler.removeCallbacksAndMessages(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            thread.quitSafely();
        }else {
            thread.quit();
        }
    }

    protected abstract String getThreadName();

    public void sendEmptyMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    public void sendMessage(int what, Object arg) {
        handler.sendMessage(handler.obtainMessage(what, arg));
    }


    public static class LooperThread extends HandlerThread {
        private Handler handler;
        private Handler.Callback callback;

        public LooperThread(String name, Handler.Callback callback) {
            super(name);
            this.callback = callback;
        }

        @Override
        public synchronized void start() {
            // HandlerThread.getLooper blocks until the started thread has prepared its looper, so
            // the handler built below is ready once start returns.
            super.start();
            handler = new LooperHandler(getLooper(), callback);
        }

        public Handler getHandler() {
            return handler;
        }

        public static class LooperHandler extends SafeHandler {

            public LooperHandler(Looper looper, Handler.Callback callback) {
                super(looper, callback);
            }

        }
    }
}
