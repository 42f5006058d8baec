package com.zaltatro.crash;

import android.content.Context;
import android.util.Log;

import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.datacollect.net.AppContext;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports caught exceptions that should not have happened (non-fatal crashes) and crash data that
 * other processes collected. The reports are stored and sent by ExceptionReporter, with the module
 * the user was in when it happened.
 */
public class CrashReporter {
    /** Report code of a non-fatal crash. */
    public static final int CODE_NON_FATAL = 1;
    /** Report code of crash data handed over from elsewhere; its type is the sub-code. */
    public static final int CODE_CRASH_DATA = 2;
    /** Report code of a crash counted by its own crash code, the sub-code. */
    public static final int CODE_COMMON_CRASH = 3;

    private static volatile CrashReporter instance;
    private static volatile boolean debug;

    private volatile String module;
    private final java.util.Set<String> enteredModules =
            java.util.Collections.synchronizedSet(new java.util.HashSet<String>());

    public static CrashReporter getInstance(Context context) {
        if (AppContext.getContext() == null && context != null) {
            AppContext.setContext(context);
        }
        if (instance == null) {
            synchronized (CrashReporter.class) {
                if (instance == null) {
                    instance = new CrashReporter();
                }
            }
        }
        return instance;
    }

    public static CrashReporter with(Context context) {
        return getInstance(context);
    }

    /** Starts reporting; in debug mode the reports are also logged. */
    public static void init(Context context, boolean debugMode) {
        debug = debugMode;
        getInstance(context);
    }

    public static void report(Throwable e) {
        report(e, null, false);
    }

    public static void report(Throwable e, String info) {
        report(e, info, false);
    }

    /** Reports the exception with what was going on; mainThreadOnly is kept for the callers and not used. */
    public static void report(Throwable e, String info, boolean mainThreadOnly) {
        CrashReporter reporter = getInstance(null);
        StringWriter w = new StringWriter();
        if (info != null && info.length() > 0) {
            w.append(info).append('\n');
        }
        if (reporter.module != null) {
            w.append("module: ").append(reporter.module).append('\n');
        }
        if (e != null) {
            e.printStackTrace(new PrintWriter(w));
        }
        if (debug) {
            Log.w("CrashReporter", w.toString());
        }
        ExceptionReporter.getInstance().report(CODE_NON_FATAL, w.toString());
    }

    public static void reportWithTag(Throwable e, String tag, boolean mainThreadOnly) {
        report(e, tag, mainThreadOnly);
    }

    public static void reportWithInfo(Throwable e, String info) {
        report(e, info, false);
    }

    public static void reportException(Throwable e) {
        report(e);
    }

    public static void reportNonFatal(Throwable e) {
        report(e);
    }

    public static void postException(Throwable e) {
        report(e);
    }

    public static void postException(Throwable e, String info, boolean mainThreadOnly) {
        report(e, info, mainThreadOnly);
    }

    public static void reportCommonCrash(int crashCode) {
        ExceptionReporter.getInstance().report(CODE_COMMON_CRASH, crashCode);
    }

    public static void reportContainerCrash(int crashCode) {
        reportCommonCrash(crashCode);
    }

    /** Reports crash data of the given type that was collected elsewhere. */
    public void report(String content, int type) {
        report(content, type, false);
    }

    public void report(String content, int type, boolean withModule) {
        String msg = withModule && module != null ? "module: " + module + "\n" + content : content;
        ExceptionReporter.getInstance().report(CODE_CRASH_DATA, type, msg);
    }

    /** Crash data of a named kind ("java", "native"): the kind leads the text. */
    public void report(String content, String kind) {
        report(content, kind, false);
    }

    public void report(String content, String kind, boolean withModule) {
        report((kind == null ? "" : "[" + kind + "] ") + content, 0, withModule);
    }

    /** Sends the reports stored so far. */
    public void report() {
        ExceptionReporter.getInstance().sendStored();
    }

    /** Notes the module the user entered, so that crashes name it. */
    public void markModule(Object module) {
        this.module = module == null ? null : String.valueOf(module);
    }

    public void clearModule() {
        module = null;
    }

    public void markModuleEnter(Object module) {
        markModule(module);
        if (module != null) {
            enteredModules.add(String.valueOf(module));
        }
    }

    /** Whether the user has entered the module before in this run. */
    public boolean hasModuleEntered(Object module) {
        return module != null && enteredModules.contains(String.valueOf(module));
    }

    public void clearModuleEnter() {
        clearModule();
    }

    public String getModule() {
        return module;
    }
}
