package com.zaltatro.framework.statistics.easytrace.task;

/** Formatting of the values that trace tasks send. */
public class EasyTraceUtil {

    /** A place in a list as svar3 takes it: its number, or empty where there is no place. */
    public static String formatSvar3(int position) {
        return position < 0 ? "" : String.valueOf(position);
    }
}
