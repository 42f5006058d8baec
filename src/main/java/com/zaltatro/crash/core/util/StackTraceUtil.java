package com.zaltatro.crash.core.util;

/**
 * A throwable's stack trace as text, for logs and error records.
 */
public class StackTraceUtil {

    /**
     * The trace of t, "Class: message" then one "\tat frame" line per frame; maxFrames limits the
     * frames of each throwable (0: all); withCause appends the causes as "Caused by: ...".
     */
    public static String getStackTrace(Throwable t, int maxFrames, boolean withCause) {
        if (t == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Throwable current = t;
        boolean first = true;
        while (current != null) {
            if (!first) {
                sb.append("Caused by: ");
            }
            sb.append(current.toString()).append('\n');
            StackTraceElement[] frames = current.getStackTrace();
            int count = maxFrames > 0 ? Math.min(maxFrames, frames.length) : frames.length;
            for (int i = 0; i < count; i++) {
                sb.append("\tat ").append(frames[i]).append('\n');
            }
            if (!withCause || current.getCause() == current) {
                break;
            }
            current = current.getCause();
            first = false;
        }
        return sb.toString();
    }
}
