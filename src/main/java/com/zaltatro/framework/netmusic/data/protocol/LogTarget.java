package com.zaltatro.framework.netmusic.data.protocol;

/**
 * Whom a search log entry is about (SearchLog.recordWithTarget).
 */
public interface LogTarget {
}
