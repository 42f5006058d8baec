package talvarix.internal;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * The SDK's log. Lines go to logcat while logging is enabled, and always to the print callback
 * that the host set. The calls without arguments log the place they were called from.
 */
@SdkMark(code = 58)
public final class Logger {
    private static volatile boolean enabled = false;
    private static volatile LogCallback printCallback;

    static {
        SdkLoadIndicator_58.trigger();
    }

    private Logger() {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void setLogEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** Whether logging is on, for the parts that keep their own switch. */
    public static boolean getLogger() {
        return enabled;
    }

    public static void setPrintCallback(LogCallback callback) {
        printCallback = callback;
    }

    private static String text(Object msg) {
        if (msg instanceof Throwable) {
            StringWriter sw = new StringWriter();
            ((Throwable) msg).printStackTrace(new PrintWriter(sw));
            return sw.toString();
        }
        return String.valueOf(msg);
    }

    private static void print(int level, String tag, Object msg) {
        String line = text(msg);
        if (enabled) {
            Log.println(level, tag, line);
        }
        LogCallback callback = printCallback;
        if (callback != null) {
            callback.log(level, tag, line);
        }
    }

    /** Where the caller of a Logger method stands, e.g. "KcState.notifyCheck:120". */
    private static String caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (StackTraceElement e : stack) {
            if (!e.getClassName().equals(Logger.class.getName())) {
                String cls = e.getClassName();
                return cls.substring(cls.lastIndexOf('.') + 1) + "." + e.getMethodName() + ":" + e.getLineNumber();
            }
        }
        return "?";
    }

    public static void verbose(String tag, Object msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void debug(String tag, Object msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, Object msg) {
        print(Log.INFO, tag, msg);
    }

    public static void log(String tag, Object msg) {
        print(Log.INFO, tag, msg);
    }

    public static void log() {
        print(Log.INFO, "TalvaRix", caller());
    }

    public static void warn(String tag, Object msg, Throwable t) {
        print(Log.WARN, tag, text(msg) + "\n" + text(t));
    }

    public static void error(String tag, Object msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void error() {
        print(Log.ERROR, "TalvaRix", "error at " + caller());
    }

    public static void logError(String tag, Throwable t) {
        print(Log.ERROR, tag, t);
    }

    public static void logError() {
        print(Log.ERROR, "TalvaRix", "error at " + caller());
    }

    public static void logException(String tag, Throwable t) {
        print(Log.ERROR, tag, t);
    }

    public static void logException() {
        print(Log.ERROR, "TalvaRix", "exception at " + caller());
    }

    public static void logFailure() {
        print(Log.WARN, "TalvaRix", "failure at " + caller());
    }

    public static void reportError(String tag, Throwable t) {
        print(Log.ERROR, tag, t);
    }

    public static void reportError() {
        print(Log.ERROR, "TalvaRix", "error at " + caller());
    }

    public static void logStack() {
        print(Log.DEBUG, "TalvaRix", text(new Throwable("stack at " + caller())));
    }

    public static void dumpStack() {
        logStack();
    }
}
