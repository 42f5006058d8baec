package com.zaltatro.framework.musicfees.core.entity;

/**
 * The source code (see RingtoneUtil) of the page that the current paid-content flow started
 * from, kept for the reports made along the flow; 0 until a page sets it.
 */
public final class FeeSourceHolder {

    private static volatile int source;

    private FeeSourceHolder() {
    }

    public static void setSource(int pageSource) {
        source = pageSource;
    }

    public static int getSource() {
        return source;
    }
}
