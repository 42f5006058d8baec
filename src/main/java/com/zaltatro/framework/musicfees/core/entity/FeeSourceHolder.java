package com.zaltatro.framework.musicfees.core.entity;

/**
 * The entry that the current paid-content flow started from (a page's name as its statistics
 * write it), kept for the reports made along the flow; null until an entry sets it.
 */
public final class FeeSourceHolder {

    private static volatile String source;

    private FeeSourceHolder() {
    }

    public static void setSource(String entry) {
        source = entry;
    }

    public static String getSource() {
        return source;
    }
}
