package com.zaltatro.datacollect.crash;

import android.content.Context;

import com.zaltatro.common.network.NetConfig;
import com.zaltatro.common.player.kugouplayer.JniGlobalEventListen;
import com.zaltatro.datacollect.DataReporter;
import com.zaltatro.datacollect.base.core.FlowZoneUtils;
import com.zaltatro.datacollect.crash.bean.CrashBean;
import com.zaltatro.datacollect.net.AppContext;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Watches for crashes once created: a Java crash (through the default uncaught exception handler,
 * which it puts in front of the one before it) and a native crash (the player library's callback).
 * Each crash is queued as a crash record and the queue is sent before the process goes, waiting at
 * most the connect timeout of the network config given through setNetConfig.
 */
public class CrashMonitor implements JniGlobalEventListen, Thread.UncaughtExceptionHandler {
    public static final int TYPE_JAVA_CRASH = 1;
    public static final int TYPE_NATIVE_CRASH = 2;
    private static final int DEFAULT_WAIT_MILLIS = 5000;

    private static volatile CrashMonitor instance;

    private final Thread.UncaughtExceptionHandler previous;
    private volatile NetConfig netConfig;

    private CrashMonitor() {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static CrashMonitor getInstance(Context context) {
        if (AppContext.getContext() == null && context != null) {
            AppContext.setContext(context);
        }
        if (instance == null) {
            synchronized (CrashMonitor.class) {
                if (instance == null) {
                    instance = new CrashMonitor();
                }
            }
        }
        return instance;
    }

    public void setNetConfig(NetConfig config) {
        netConfig = config;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            CrashBean crash = new CrashBean(TYPE_JAVA_CRASH);
            crash.exceptionInfo.append(thread.getName()).append(": ").append(e);
            StringWriter stack = new StringWriter();
            e.printStackTrace(new PrintWriter(stack));
            crash.exceptionStack.append(stack);
            report(crash);
        } catch (Throwable ignored) {
            // the crash goes on to the previous handler in any case
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }

    @Override
    public void onNativeCrashed(String[] info) {
        CrashBean crash = new CrashBean(TYPE_NATIVE_CRASH);
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                (i == 0 ? crash.exceptionInfo : crash.exceptionStack).append(info[i]).append('\n');
            }
        }
        report(crash);
    }

    private void report(CrashBean crash) {
        DataReporter.reportCrash(crash);
        NetConfig config = netConfig;
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                FlowZoneUtils.getInstance().uploadNow();
            }
        }, "CrashMonitor");
        sender.setDaemon(true);
        sender.start();
        try {
            sender.join(config == null ? DEFAULT_WAIT_MILLIS : config.getConnectTimeout());
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }
}
