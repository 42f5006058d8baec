/*
 * Holds static process runtime values; only timestamp has an accessor, which reads it while
 * holding the shared lock object.
 */
package com.zaltatro.svapm.core.clock;

public class RuntimeState {

    private final static Object lock = String.valueOf(1);

    private static long startTime = 0;

    private static String processName = "";

    /**
     * Starts at -1; because it is volatile, its latest write is visible across threads without the
     * lock.
     */
    private static volatile int state = -1;

    private static long timestamp = 0;

    private static int retryCount = 0;

    private static boolean enabled = true;

    private static int mode = -1;  

    private static int level = 0;

    private static int index = 0;

    private static String tag = "";

    private static int count = 1;

    public static long getTimestamp() {
        synchronized (lock) {
            return timestamp;
        }
    }
}
