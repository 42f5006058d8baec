package com.zaltatro.crash.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns a throwable into the text that the error reports and logs carry.
 */
public class StackTraceUtils {

    /** The throwable's class, message and frames, with its causes; "" for null. */
    public static String getStackTraceString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw, true));
        return sw.toString();
    }

    public static String getStackTrace(Throwable throwable) {
        return getStackTraceString(throwable);
    }
}
