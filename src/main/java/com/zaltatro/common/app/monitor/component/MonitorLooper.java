package com.zaltatro.common.app.monitor.component;

import android.os.HandlerThread;
import android.os.Looper;
import android.util.Printer;

import com.zaltatro.common.utils.FileUtils2;

import java.nio.charset.StandardCharsets;

/**
 * Logs the messages of a thread's looper ("main", or a handler thread by its name) to a file, one
 * line each, from startLooper until stopLooper.
 */
public class MonitorLooper {
    private static final MonitorLooper INSTANCE = new MonitorLooper();

    public static MonitorLooper getInstance() {
        return INSTANCE;
    }

    public void startLooper(String threadName, final String filePath) {
        Looper looper = findLooper(threadName);
        if (looper != null && filePath != null) {
            looper.setMessageLogging(new Printer() {
                @Override
                public void println(String x) {
                    FileUtils2.appendBytes(filePath, (System.currentTimeMillis() + " " + x + "\n")
                            .getBytes(StandardCharsets.UTF_8));
                }
            });
        }
    }

    public void stopLooper(String threadName, String filePath) {
        Looper looper = findLooper(threadName);
        if (looper != null) {
            looper.setMessageLogging(null);
        }
    }

    private static Looper findLooper(String threadName) {
        if ("main".equals(threadName)) {
            return Looper.getMainLooper();
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.getName().equals(threadName)) {
                return ((HandlerThread) thread).getLooper();
            }
        }
        return null;
    }
}
