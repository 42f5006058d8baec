package com.zaltatro.common.network.retrystatics;

/** One retry statistics record as it is handed across processes to be reported. */
public class RetryStaticsEntity {
    public String category;
    public String source;
    public String detail;
    public int count;
}
