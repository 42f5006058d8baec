/*
 * Process-wide Reporter that owns the event pipeline. Its private constructor builds an
 * EventDispatcher over the "events" store, installs a no-op EventCallback as recorder and
 * registers BiLifecycleCallbacks on the Application. report hands each event to the recorder,
 * while flush only triggers the dispatcher to drain stored batches, so recording and uploading are
 * separate paths.
 */
package com.zaltatro.fanxing.allinone.bi.report;

import android.app.Application;
import android.content.Context;

import com.zaltatro.fanxing.allinone.bi.upload.EventCallback;
import com.zaltatro.fanxing.allinone.bi.upload.NoOpEventCallback;

public class BiManager implements Reporter {

    private Context context;
    private EventCallback recorder;
    private final EventDispatcher dispatcher;
    private volatile static BiManager instance;
    private static boolean enabled = false;
    private static int flushIntervalMillis = 15 * 1000;
    private static int maxBatchSize = 30;
    private long maxStorageBytes = 1 << 26;
    private static Context appContext;


    private BiManager(Context context, long maxStorageBytes, boolean runOnPause) {
        this.context = context.getApplicationContext();
        dispatcher = new EventDispatcher(this.context, "events", maxStorageBytes);
        recorder = new NoOpEventCallback();
        ((Application) this.context).registerActivityLifecycleCallbacks(new BiLifecycleCallbacks(this, runOnPause));
    }

    public static Reporter getInstance() {
        // Until the static appContext is set, each call returns a new NoOpReporter, so callers can
        // report without a null check and their events are discarded.
        if (appContext == null) {
            return new NoOpReporter();
        }

        // Double-checked locking; the volatile instance field lets the unsynchronized first read
        // see a fully built object.
        if (instance == null) {
            synchronized (BiManager.class) {
                if (instance == null) {
                    instance = new BiManager(appContext, 0, false);
                }
            }
        }

        return instance;
    }

    public void flush(boolean requestFlush) {
        // requestFlush only posts a message, so either way the drain runs on the dispatcher's own
        // thread; false adds a hop through BiThreadPool first.
        if (requestFlush) {
            dispatcher.requestFlush();
        } else {
            BiThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    dispatcher.requestFlush();
                }
            });
        }
    }

    /**
     * 将上报的事件交给记录器处理
     */
    @Override
    public void report(String event, String data) {
        if (recorder != null) {
            recorder.onEvent(event, data);
        }
    }

}
