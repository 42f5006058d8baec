package com.zaltatro.framework.service.ipc.module.traffic;

import android.util.SparseArray;

import com.zaltatro.common.utils.DebugLog;

/**
 * Counts traffic by kind (see TrafficType): how many transfers were made and how many bytes they
 * moved, written to the network log as they grow.
 */
public final class TrafficIpc {

    /** Per kind: {transfers, bytes}. */
    private static final SparseArray<long[]> totals = new SparseArray<long[]>();

    private TrafficIpc() {
    }

    private static long[] totalsOf(int type) {
        long[] total = totals.get(type);
        if (total == null) {
            total = new long[2];
            totals.put(type, total);
        }
        return total;
    }

    /** One more transfer of this kind. */
    public static synchronized void count(int type) {
        long[] total = totalsOf(type);
        total[0]++;
        log(type, total);
    }

    /** Bytes moved by a transfer of this kind. */
    public static synchronized void add(int type, long length) {
        if (length > 0) {
            long[] total = totalsOf(type);
            total[1] += length;
            log(type, total);
        }
    }

    /** The counts of this kind start again from nothing. */
    public static synchronized void clear(int type) {
        totals.remove(type);
    }

    private static void log(int type, long[] total) {
        if (DebugLog.logEnabled) {
            DebugLog.debug("kg_net", "traffic " + type + ": " + total[0] + " transfers, " + total[1] + " bytes");
        }
    }
}
