package com.zaltatro.framework.database;

/**
 * Process-wide totals of the sampled SQL statements that SqlMonitor sees: how many ran, how long
 * they took together and how many failed.
 */
public class SqlStatistics {
    private static final SqlStatistics instance = new SqlStatistics();

    private long count;
    private long totalMillis;
    private long failures;

    public static SqlStatistics getInstance() {
        return instance;
    }

    public synchronized void record(long durationMillis, boolean failed) {
        count++;
        totalMillis += durationMillis;
        if (failed) {
            failures++;
        }
    }
}
