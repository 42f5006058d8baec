package com.zaltatro.common.utils;

import android.content.Context;

import com.zaltatro.common.constant.StoragePaths;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the log lines written before the main screen came up: once storage is ready they go to a
 * file of their own in the log cache folder (which the start then trims to its newest files).
 */
public class LogCollector {

    private static final LogCollector instance = new LogCollector();

    private boolean initialized;

    public static LogCollector getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        String log = DebugLog.getLog();
        if (log == null) {
            return;
        }
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        FileLogWriter writer = new FileLogWriter(StoragePaths.LOG_CACHE_DIR + "/start_" + name + ".log");
        writer.write(log, true);
    }
}
