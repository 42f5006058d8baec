/*
 * Static logging front end that turns any object into text and passes it, with a level and a tag,
 * to the current LogPrinter2. Output is discarded until setDebugEnabled(true) swaps in
 * DebugLogPrinter.
 */
package talvarix.internal;

import java.io.PrintWriter;
import java.io.StringWriter;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public final class LogUtil {
    private static LogPrinter2 logger;

    static {
        SdkLoadIndicator_58.trigger();
        logger = new NoOpLogPrinter();
    }

    /**
     * null stays null, a Throwable becomes its full stack trace, and anything else uses
     * toString().
     */
    private static String toLogString(final Object o) {
        if (o == null) {
            return null;
        }
        if (o instanceof String) {
            return (String) o;
        }
        if (o instanceof Throwable) {
            return stackTraceToString((Throwable) o);
        }
        return o.toString();
    }

    /**
     * Captures printStackTrace output into a string; flushing before reading makes sure all the
     * text has reached the StringWriter.
     */
    private static String stackTraceToString(final Throwable t) {
        if (t == null) {
            return "(Null stack trace)";
        }
        final StringWriter stringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stringWriter);
        t.printStackTrace(printWriter);
        printWriter.flush();
        final String string = stringWriter.toString();
        printWriter.close();
        return string;
    }

    public static void info(final String tag, final Object o) {
        logger.print(4, tag, toLogString(o));
    }

    public static void error(final String tag, final Object o, final Throwable t) {
        // warn and error both pass level 5. error appends the stack trace on a new line, so a null
        // message prints as the text null.
        logger.print(5, tag, toLogString(o) + "\n" + stackTraceToString(t));
    }

    private static boolean debugEnabled = false;

    public static void setDebugEnabled(final boolean debugEnabled) {
        LogUtil.debugEnabled = debugEnabled;
        LogUtil.logger = (debugEnabled ? new DebugLogPrinter() : new NoOpLogPrinter());
    }

    public static void verbose(final String tag, final Object o) {
        logger.print(2, tag, toLogString(o));
    }

    public static void warn(final String tag, final Object o) {
        logger.print(5, tag, toLogString(o));
    }
}
