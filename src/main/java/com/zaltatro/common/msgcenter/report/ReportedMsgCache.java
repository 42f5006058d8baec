package com.zaltatro.common.msgcenter.report;

import java.util.HashSet;
import java.util.Set;

/**
 * The msgids of messages already reported in this run, so that each is reported once.
 */
public class ReportedMsgCache {
    private static final ReportedMsgCache sInstance = new ReportedMsgCache();

    private final Set<Long> mIds = new HashSet<Long>();

    public static ReportedMsgCache getInstance() {
        return sInstance;
    }

    public synchronized boolean contains(long msgId) {
        return mIds.contains(msgId);
    }

    public synchronized void add(long msgId) {
        mIds.add(msgId);
    }
}
